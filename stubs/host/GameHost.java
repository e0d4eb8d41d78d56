/*
 * The host example: it does the game's part and no more. It creates the stand-in client on a game
 * dir, registers the stand-in content (content.txt), calls the client entrypoint that
 * fabric.mod.json names, then hands each input line on as the game would and prints the current
 * screen's class name:
 *   key CODE [CHAR]   a key press: to the key bindings when no screen is open, else to the screen
 *   type TEXT         one key event a character
 *   click X Y         a left click, in scaled screen coordinates
 *   scroll X Y DELTA  a mouse wheel turn
 *   tick              the end of a client tick
 *   render [FILE.png] one frame of the current screen, saved when a file is named
 *   packs             opens the resource packs screen
 *   quit
 */
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.legacyfabric.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1041;
import net.minecraft.class_1069;
import net.minecraft.class_1600;
import net.minecraft.class_1734;
import net.minecraft.class_197;
import net.minecraft.class_327;
import net.minecraft.class_372;
import net.minecraft.class_388;
import net.minecraft.class_617;
import net.minecraft.class_867;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public final class GameHost {
    private static class_1600 client;
    private static int mouseX = -1;
    private static int mouseY = -1;

    private GameHost() {
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.trim().isEmpty()) continue;
            System.out.println(handle(line.trim()));
        }
    }

    /** Starts the game on a game dir and loads the mod. */
    public static class_1600 start(File gameDir) throws Exception {
        client = new class_1600(gameDir.getAbsoluteFile());
        register();
        JsonObject mod = read("fabric.mod.json");
        String entrypoint = mod.getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString();
        ((ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitializeClient();
        return client;
    }

    private static JsonObject read(String resource) throws IOException {
        try (InputStream in = GameHost.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IOException("Missing " + resource);
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void register() throws IOException {
        Map<String, class_1041> tabs = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                GameHost.class.getResourceAsStream("content.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f[0].equals("tab")) {
                    tabs.put(f[2], new class_1041(Integer.parseInt(f[1]), f[2]));
                } else if (f[0].equals("block")) {
                    class_197.field_7260.register(Integer.parseInt(f[1]), "minecraft:" + f[2], new class_197(f[3]));
                } else if (f[0].equals("item")) {
                    class_1069.field_6973.register(Integer.parseInt(f[1]), "minecraft:" + f[2],
                            new class_1069(f[3], f[4], tabs.get(f[5])));
                } else if (f[0].equals("egg")) {
                    class_867.registerEgg(Integer.parseInt(f[1]), f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4]));
                }
            }
        }
        class_1734.field_7104 = class_1069.method_6366(383);
    }

    /** Hands one input line on; returns the current screen's class name. */
    public static String handle(String line) throws IOException {
        String[] f = line.split(" ", 2);
        String rest = f.length > 1 ? f[1] : "";
        String[] a = rest.split(" ");
        class_388 screen = client.field_3816;
        switch (f[0]) {
            case "key":
                key(Integer.parseInt(a[0]), a.length > 1 ? a[1].charAt(0) : '\0');
                break;
            case "type":
                for (char c : rest.toCharArray()) key(0, c);
                break;
            case "click":
            case "scroll":
                mouseX = Integer.parseInt(a[0]);
                mouseY = Integer.parseInt(a[1]);
                if (screen == null) break;
                int scale = client.field_3801 / screen.field_1230;
                boolean click = f[0].equals("click");
                Mouse.setEvent(mouseX * scale, (screen.field_1231 - mouseY - 1) * scale, click ? 0 : -1, click,
                        click ? 0 : Integer.parseInt(a[2]));
                screen.method_1035();
                break;
            case "tick":
                ClientTickEvents.END_CLIENT_TICK.run(client);
                break;
            case "render":
                render(rest.isEmpty() ? null : new File(rest));
                break;
            case "packs":
                client.method_2928(new class_617());
                break;
            default:
                return "unknown: " + line;
        }
        return client.field_3816 == null ? "null" : client.field_3816.getClass().getName();
    }

    private static void key(int code, char character) {
        class_388 screen = client.field_3816;
        if (screen == null) {
            for (class_327 binding : client.field_3823.keys) if (binding.code() == code) binding.press();
        } else {
            Keyboard.setEvent(code, character);
            screen.handleKeyboard();
        }
    }

    private static void render(File file) throws IOException {
        class_372.method_988(0, 0, client.canvas().getWidth(), client.canvas().getHeight(), 0xFF000000);
        if (client.field_3816 != null) client.field_3816.method_1025(mouseX, mouseY, 0f);
        if (file != null) ImageIO.write(client.canvas(), "png", file);
    }
}
