// Stands in for the social share service's cn.sharesdk.renren.Renren: the Renren platform, known by
// its name.
package cn.sharesdk.renren;

public class Renren {

    public static final String NAME = "Renren";
}
