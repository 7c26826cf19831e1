/*
 * Runs the app's start against the stub server and records what it shows. A seller is registered,
 * two goods with one-colour pictures are posted over HTTP as multipart forms, and the launcher
 * activity is built. The run waits until the market grid holds both goods with their pictures
 * loaded. It then prints every visible text and saves a PNG of the whole window. Native graphics
 * mode gives bitmaps real pixels, which both the picture check and the saved file rely on.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirevio.antique.support.Stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Request;

/**
 * The README's start command, run by name (it is not one of the tests): the stub server, a seller
 * who publishes two treasures as the upload screen does (user_mtadd with a picture), then the
 * launcher activity as the host starts it. Prints the texts of its first screen and writes it to
 * target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-mdpi")
public class StartScreen extends Stub {

    @Test
    public void start() throws IOException {
        JsonObject seller = register("13900000001", PASSWORD);
        publish(seller, "青花瓷瓶", "1200.00", "31", 0xFF1565C0);
        publish(seller, "和田玉佩", "860.00", "11", 0xFF2E7D32);

        // Asking the package manager for the launch intent uses the activity the manifest marks as
        // launcher, as the host would.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(PlayActivity.class, launcher).setup().get();
        GridView goods = activity.findViewById(R.id.gv_market);
        // Exactly two goods are expected, one for each publish call above.
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 2);
        // the pictures, loaded from the server by the image loader
        waitFor(() -> goods.getChildCount() == 2 && loaded(goods.getChildAt(0)) && loaded(goods.getChildAt(1)));

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getComponent().getShortClassName() + ", the first screen:");
        printTexts(screen);
        // The bitmap takes the decor view's size, so the file covers the whole window.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getAbsolutePath());
    }

    private static boolean loaded(View cell) {
        // not the grey placeholder any more
        Bitmap shown = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.iv_home_icon)).getDrawable()).getBitmap();
        // Each picture was filled with one colour, so once it is shown its middle pixel has that
        // colour instead of the placeholder's.
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) != 0xFFDDDDDD;
    }

    private static void printTexts(View view) {
        // Walks depth first in child order, printing a TextView only when it and its parents are
        // shown and its text is not empty.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Posts a treasure with a one-colour picture to user_mtadd, multipart, as the upload screen does. */
    private static void publish(JsonObject seller, String name, String price, String material, int colour)
            throws IOException {
        // The form fields as the upload screen sends them; name, price and material come from the
        // caller, and the rest are fixed.
        String[][] fields = {{"uid", seller.get("id").getAsString()}, {"name", name}, {"price", price},
                {"count", "1"}, {"deliverfee", "10.00"}, {"material", material}, {"style", "1"},
                {"content", name + "，品相完好"}, {"source", "2"}};
        StringBuilder vcode = new StringBuilder();
        // The vcode follows this fixed key order, not the order of fields. For the first treasure
        // it is Request.md5 of the uid, "31", "1", "1200.00", "1", "10.00" and "2", concatenated,
        // and Request.md5 of that string is what gets sent.
        for (String key : new String[] {"uid", "material", "style", "price", "count", "deliverfee", "source"}) {
            for (String[] field : fields) {
                if (field[0].equals(key)) {
                    vcode.append(Request.md5(field[1]));
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

        // nanoTime makes the boundary differ on each call; a multipart boundary must not occur
        // inside any part.
        String boundary = "start" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String[] field : fields) {
            part(body, boundary, "name=\"" + field[0] + "\"", field[1].getBytes(StandardCharsets.UTF_8));
        }
        part(body, boundary, "name=\"vcode\"", Request.md5(vcode.toString()).getBytes(StandardCharsets.UTF_8));
        // The extra header line rides inside the disposition string, so the picture part also
        // carries its Content-Type. The file is named after the material, for example 31.png.
        part(body, boundary, "name=\"pic\"; filename=\"" + material + ".png\"\r\nContent-Type: image/png", png.toByteArray());
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.url() + "/api/user_mtadd.php").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            body.writeTo(out);
        }
        // Reading the reply waits for the server to answer; the reply is printed, not checked.
        String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("== user_mtadd " + name + ": " + reply);
    }

    private static void part(ByteArrayOutputStream body, String boundary, String disposition, byte[] value)
            throws IOException {
        // Each part is a boundary line, its header, a blank line, the value bytes and a closing
        // CRLF.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        body.write(value);
        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }
}
