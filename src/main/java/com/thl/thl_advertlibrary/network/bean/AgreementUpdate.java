/*
 * Plain data holder for an agreement alert: title, content and package text plus integer type and
 * time values, each exposed through an unchecked getter and setter. Until a setter runs, the
 * strings are null and the integers are 0.
 */
package com.thl.thl_advertlibrary.network.bean;

public class AgreementUpdate{

    /**
     * Getter and setter names repeat the field names exactly, F_ prefix and underscore included.
     */
    private String F_AlertContent;
    private int F_AlertTime;
    private String F_AlertTitle;
    private int F_AlertType;
    private String F_Package;
    public void setF_Package(String F_Package){
        this.F_Package = F_Package;
    }
    public String getF_Package(){
        return this.F_Package;
    }
    public void setF_AlertType(int F_AlertType){
        this.F_AlertType = F_AlertType;
    }
    public int getF_AlertType(){
        return this.F_AlertType;
    }
    public void setF_AlertTime(int F_AlertTime){
        this.F_AlertTime = F_AlertTime;
    }
    public int getF_AlertTime(){
        return this.F_AlertTime;
    }
    public void setF_AlertTitle(String F_AlertTitle){
        this.F_AlertTitle = F_AlertTitle;
    }
    public String getF_AlertTitle(){
        return this.F_AlertTitle;
    }
    public void setF_AlertContent(String F_AlertContent){
        this.F_AlertContent = F_AlertContent;
    }
    public String getF_AlertContent(){
        return this.F_AlertContent;
    }

}
