// Stand-in for the kluas_third QQ wrapper bean apache.rio.kluas_third.qq.bean.QQUserInfo: the
// profile QQ returns after a sign-in.
package apache.rio.kluas_third.qq.bean;

public class QQUserInfo {
    private String nickname;
    private String figureurl_qq_1;

    public String getNickname() {
        return nickname;
    }

    public String getFigureurl_qq_1() {
        return figureurl_qq_1;
    }
}
