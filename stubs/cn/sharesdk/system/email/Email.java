// Stands in for the social share service's cn.sharesdk.system.email.Email: the Email platform, known by
// its name.
package cn.sharesdk.system.email;

public class Email {

    public static final String NAME = "Email";
}
