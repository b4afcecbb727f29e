/*
 * Round trip with the default key: encrypts a fixed text, prints the token, then decrypts it and
 * prints the recovered text.
 */
package com.garsatro.photomaster.net.aes;

public class hello {

  public static void main(String[] args) {
    FH_CipherUtilWithPHP encoder = new FH_CipherUtilWithPHP();
    //加密
    String encrypt = encoder.encrypt("hello world !!!".getBytes());
    System.out.println(encrypt);

    //解密
    String decrypt = new String(encoder.decrypt(encrypt));
    System.out.println(decrypt);
  }

}
