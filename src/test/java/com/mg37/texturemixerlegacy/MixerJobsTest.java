/*
 * Drives the mod end to end through Game, which lays out PackA (red stone, creeper and sword)
 * under PackB.zip (blue stone and creeper), starts GameHost on the temp directory and records the
 * mixer's drawn text and texture regions. Tests send host command lines such as key, click, type,
 * render and tick through Game.input, then check the frame text, the client's canvas, the sound
 * system's sources or the files written under the directory. Some tests call LegacyCore directly
 * for scans and picks, and one swaps in a Platform whose pack listing throws, to show a scan
 * failure.
 */
package com.mg37.texturemixerlegacy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mg37.texturemixerlegacy.common.LegacyCore;
import com.mg37.texturemixerlegacy.common.MixObject;
import com.mg37.texturemixerlegacy.common.Platform;
import com.mg37.texturemixerlegacy.common.Scan;
import com.mg37.texturemixerlegacy.fabric.LegacyMixerScreen;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_327;
import net.minecraft.class_356;
import net.minecraft.class_388;
import net.minecraft.class_617;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import paulscode.sound.SoundSystem;

/** The mod's jobs, through the host example as the game joins it. */
class MixerJobsTest {
    /** Right arrow of the pack selector, and the third icon of a three-pack strip. */
    private static final String RIGHT_ARROW = "click 406 162";
    /**
     * A fixed screen position like RIGHT_ARROW, so it only hits the third icon while the strip
     * holds three entries; for Stone and Creeper those are PackA, PackB.zip and the vanilla entry,
     * which later checks see as "Minecraft" in the frame and "vanilla" in the saved config.
     */
    private static final String THIRD_ICON = "click 320 180";

    /**
     * JUnit gives each test a new empty directory, so packs, options.txt and config files written
     * in one test are not seen by the next.
     */
    @TempDir
    Path dir;

    /**
     * Reads a whole file as UTF-8; used for the written item model, options.txt and the saved
     * config.
     */
    private static String text(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /**
     * Top-left pixel only: every test PNG is filled with one colour, so this one value stands for
     * the whole image.
     */
    private static int pixel(Path png) throws Exception {
        return ImageIO.read(png.toFile()).getRGB(0, 0);
    }

    @Test
    void loadingRegistersTheKeyAndReadsThePicks() throws Exception {
        // Written before Game starts the host, so these picks must already be read during loading
        // for the last assertion to hold.
        Game.write(dir.resolve("config/texturemixerlegacy.json"),
                "{\"version\":1,\"picks\":{\"blocks/stone\":\"PackA\"}}".getBytes(StandardCharsets.UTF_8));
        Game game = new Game(dir);
        // The mixer's key is expected to be the first binding in the list, named tml.key.open with
        // code 47.
        class_327 key = game.client.field_3823.keys.get(0);
        assertEquals("tml.key.open", key.name());
        assertEquals(47, key.code());
        assertEquals(Collections.singletonMap("blocks/stone", "PackA"), LegacyCore.picks());
    }

    @Test
    void keyVOpensTheMixerOnlyWithNoScreenOpen() throws Exception {
        Game game = new Game(dir);
        // The key is pressed before the packs screen opens, yet the tick after it leaves class_617
        // showing, so the open check happens at tick time against the screen open then.
        assertEquals("net.minecraft.class_617", game.input("key 47 v", "packs", "tick"));
        // After key 1 the same press and tick give the mixer screen.
        assertEquals(LegacyMixerScreen.class.getName(), game.input("key 1", "key 47 v", "tick"));
    }

    @Test
    void resourcePacksButtonOpensTheMixerOverThatScreen() throws Exception {
        Game game = new Game(dir);
        game.input("packs");
        // Kept so the test can check that leaving the mixer puts back this same object rather than
        // a new one.
        class_388 packs = game.client.field_3816;
        assertEquals(LegacyMixerScreen.class.getName(), game.input("click 10 10"));
        game.input("key 1");
        // assertSame, not equals: field_3816 must hold the very packs object the mixer was opened
        // over.
        assertSame(packs, game.client.field_3816);

        // The injected handler is declared on the superclass of the packs screen's class, so it is
        // looked up there and called directly, bypassing the host's click routing.
        Method handler = packs.getClass().getSuperclass().getDeclaredMethod("texturemixer$open", class_356.class, CallbackInfo.class);
        handler.setAccessible(true);
        // A cancellable CallbackInfo, so isCancelled below shows the handler cancelled the
        // original method for a class_356 with id 3737.
        CallbackInfo info = new CallbackInfo("method_1027", true);
        handler.invoke(packs, new class_356(3737, 0, 0, 1, 1, ""), info);
        assertTrue(info.isCancelled());
    }

    @Test
    void scanSortsPackFilesIntoRowsAndShowsAFailure() throws Exception {
        Game game = new Game(dir);
        Scan scan = LegacyCore.scan();
        MixObject stone = scan.objects.get("blocks/stone");
        // Packs are listed in enabled order from options.txt, PackA first.
        assertEquals(Arrays.asList("PackA", "PackB.zip"), stone.packs());
        // Files are recorded per pack and relative to assets/minecraft, so the creeper row lists
        // PackB.zip's single texture.
        assertEquals(Collections.singletonList("textures/entity/creeper/creeper.png"),
                scan.objects.get("mobs/creeper").files("PackB.zip"));
        assertEquals(Collections.singletonList("PackA"), scan.objects.get("items/diamond_sword").packs());
        // Two conflicts: stone and creeper each come from two packs, while the sword comes only
        // from PackA.
        assertEquals(2, scan.conflicts());

        // Re-initialising LegacyCore with a Platform whose enabledPacks throws makes the next scan
        // fail; the mixer then shows only "Scan failed: " followed by the exception message.
        LegacyCore.init(new Platform() {
            public File gameDir() { return dir.toFile(); }
            public File resourcePacksDir() { return dir.toFile(); }
            public List<File> enabledPacks() { throw new IllegalStateException("no packs"); }
            public byte[] readVanilla(String path) { return null; }
            public String itemName(int id) { return null; }
            public String blockName(int id) { return null; }
            public void reloadWithGeneratedPack() { }
            public void log(String line) { }
        });
        game.open(null);
        assertEquals(Collections.singletonList("Scan failed: no packs"), game.frame());
    }

    @Test
    void browsingNarrowsAndFiltersTheRows() throws Exception {
        Game game = new Game(dir);
        game.open(null);
        assertTrue(game.frame().containsAll(Arrays.asList("Diamond Sword", "Creeper", "Stone")));
        // Typing "sto" filters the rows to names containing it, so Creeper drops out.
        game.input("type sto");
        List<String> frame = game.frame();
        assertTrue(frame.contains("Stone") && !frame.contains("Creeper"));
        // After three key 14 presses the filter no longer hides Creeper.
        game.input("key 14", "key 14", "key 14");
        assertTrue(game.frame().contains("Creeper"));
        // The Conflicts filter hides the sword, the only row with a single pack.
        game.click("Conflicts");
        assertFalse(game.frame().contains("Diamond Sword"));
        game.click("Stone");
        // Split counts as the user's change for the Mine filter: Stone stays listed with Mine on
        // while split is set, and the second Split click takes it off the list.
        game.click("Split");
        game.click("Mine");
        frame = game.frame();
        assertTrue(frame.contains("Stone") && !frame.contains("Creeper"));
        game.click("Split");
        assertFalse(game.frame().contains("Stone"));
        // Key 15 flips what is listed: Creeper shows and Stone no longer does.
        game.input("key 15");
        frame = game.frame();
        assertTrue(frame.contains("Creeper") && !frame.contains("Stone"));
    }

    @Test
    void arrowsKeysAndIconsPickAndResetUndoes() throws Exception {
        Game game = new Game(dir);
        game.open(null);
        game.click("Stone");
        // The right arrow moves Stone's pick to PackA, which the frame marks as "* PackA"; key 203
        // moves it off again.
        game.input(RIGHT_ARROW);
        assertTrue(game.frame().contains("* PackA"));
        game.input("key 203");
        assertFalse(game.frame().contains("* PackA"));
        // The third icon picks the vanilla entry, shown as "Minecraft"; Reset then drops that
        // pick.
        game.input(THIRD_ICON);
        assertTrue(game.frame().contains("Minecraft"));
        game.click("Reset");
        assertFalse(game.frame().contains("Minecraft"));
        // Key 205 picks for Stone again and another press picks for Creeper, giving the count of
        // two unapplied changes before "Reset all" clears both.
        game.input("key 205");
        game.click("Creeper");
        game.input("key 205");
        assertTrue(game.frame().contains("2 unapplied changes"));
        game.click("Reset all");
        assertFalse(game.frame().contains("* PackA"));
    }

    @Test
    void previewDrawsTheShownPacksTextureAndCropsGuiSheets() throws Exception {
        Game game = new Game(dir);
        // The widgets sheet exists only in PackA and is written after the host starts but before
        // the mixer opens.
        Game.write(dir.resolve("resourcepacks/PackA/assets/minecraft/textures/gui/widgets.png"), Game.png(Game.RED, 256, 256));
        game.open(null);
        game.click("Stone");
        game.frame();
        // With no pick, the preview shows the top pack's stone: PackB.zip's blue at canvas point
        // 300,96.
        assertEquals(Game.BLUE, game.client.canvas().getRGB(300, 96));
        game.input("type widgets");
        game.regions.clear();
        game.frame();
        // For a GUI sheet only the region u 0, v 66, 200 by 20 is drawn, not the full 256 by 256
        // image.
        assertTrue(game.regions.contains(Arrays.asList(0, 66, 200, 20)));
    }

    @Test
    void soundPlaysTheShownPacksFileStopsAndMovesOn() throws Exception {
        Game game = new Game(dir);
        // PackA gets say1, say2 and hurt1; PackB.zip is rewritten with only hurt2, replacing its
        // earlier contents.
        Path sounds = dir.resolve("resourcepacks/PackA/assets/minecraft/sounds/mob/creeper");
        Game.write(sounds.resolve("say1.ogg"), "A1".getBytes(StandardCharsets.UTF_8));
        Game.write(sounds.resolve("say2.ogg"), "A2".getBytes(StandardCharsets.UTF_8));
        Game.write(sounds.resolve("hurt1.ogg"), "A1".getBytes(StandardCharsets.UTF_8));
        Game.zip(dir.resolve("resourcepacks/PackB.zip"), Collections.singletonMap(
                "assets/minecraft/sounds/mob/creeper/hurt2.ogg", "B2".getBytes(StandardCharsets.UTF_8)));
        game.open(null);
        game.input("type say");
        // The private field "system" of the method_6630 result is read to see which files are
        // playing.
        Field field = game.client.method_6630().getClass().getDeclaredField("system");
        field.setAccessible(true);
        SoundSystem system = (SoundSystem) field.get(game.client.method_6630());

        // "Play (1/2)" plays the first of two files, "Stop" empties the sources, and the next Play
        // moves on to the second file, A2.
        game.click("Play (1/2)");
        assertEquals("A1", read(system));
        game.click("Stop (1/2)");
        assertTrue(system.sources().isEmpty());
        game.click("Play (1/2)");
        assertEquals("A2", read(system));

        // Choosing another pack plays that pack's own file, not the name shown before.
        game.input("key 14", "key 14", "key 14", "type hurt");
        game.click("Play");
        // PackB.zip is shown first, so its hurt2 plays; key 205 then switches to PackA and plays
        // hurt1 at once.
        assertEquals("B2", read(system));
        game.input("key 205");
        assertEquals("A1", read(system));
    }

    private static String read(SoundSystem system) throws Exception {
        // Exactly one source must be playing; up to 16 bytes of it are returned as text, which
        // covers the two-byte test files.
        assertEquals(1, system.sources().size());
        URL url = system.sources().values().iterator().next();
        try (InputStream in = url.openStream()) {
            byte[] bytes = new byte[16];
            return new String(bytes, 0, in.read(bytes), StandardCharsets.UTF_8);
        }
    }

    /** Clicks Apply and renders until it has run. */
    private static void apply(Game game) throws Exception {
        game.click("Apply");
        // Three renders after the click give the apply run time to finish before files are
        // checked.
        game.frame();
        game.frame();
        game.frame();
    }

    @Test
    void splitWritesTheFlattenedItemModelAndItsTextures() throws Exception {
        Game game = new Game(dir);
        game.open(null);
        game.click("Stone");
        game.click("Split");
        apply(game);
        // The generated pack is a folder named TextureMixerLegacy under resourcepacks.
        Path assets = dir.resolve("resourcepacks/TextureMixerLegacy/assets/minecraft");
        String model = text(assets.resolve("models/item/stone.json"));
        // The item model points at the relocated tml_inventory texture and carries its own
        // elements.
        assertTrue(model.contains("\"tml_inventory/blocks/stone\"") && model.contains("\"elements\""), model);
        // The relocated texture is blue: with only Split picked, stone keeps the top pack,
        // PackB.zip.
        assertEquals(Game.BLUE, pixel(assets.resolve("textures/tml_inventory/blocks/stone.png")));
    }

    @Test
    void applyWritesTheGeneratedPackEnablesItLastAndSavesThePicks() throws Exception {
        Game game = new Game(dir);
        game.open(null);
        game.click("Stone");
        // Stone is picked as PackA (red) with the right arrow and Creeper as vanilla with the
        // third icon.
        game.input(RIGHT_ARROW);
        game.click("Creeper");
        game.input(THIRD_ICON);
        apply(game);
        assertTrue(game.frame().contains("Applied."));
        Path pack = dir.resolve("resourcepacks/TextureMixerLegacy");
        assertEquals(Game.RED, pixel(pack.resolve("assets/minecraft/textures/blocks/stone.png")));
        // The vanilla pick must copy the creeper.png found on the test classpath byte for byte.
        try (InputStream vanilla = getClass().getClassLoader().getResourceAsStream("assets/minecraft/textures/entity/creeper/creeper.png")) {
            byte[] expected = new byte[100000];
            int n = vanilla.read(expected);
            assertArrayEquals(Arrays.copyOf(expected, n), Files.readAllBytes(pack.resolve("assets/minecraft/textures/entity/creeper/creeper.png")));
        }
        assertTrue(Files.isRegularFile(pack.resolve("pack.png")));
        // The generated pack is appended after the user's packs, so it sits on top of both.
        assertTrue(text(dir.resolve("options.txt")).contains("resourcePacks:[\"PackA\",\"PackB.zip\",\"TextureMixerLegacy\"]"));
        String config = text(dir.resolve("config/texturemixerlegacy.json"));
        // A vanilla pick is saved as the word "vanilla" next to pack-name picks.
        assertTrue(config.contains("\"blocks/stone\": \"PackA\"") && config.contains("\"mobs/creeper\": \"vanilla\""), config);
    }

    @Test
    void exportThenImportGivesTheSamePicks() throws Exception {
        Game game = new Game(dir);
        game.open(null);
        game.click("Stone");
        // Key 205 picks PackA for Stone, and the click at 398,10 exports the picks as text, read
        // back through class_388.method_1038.
        game.input("key 205", "click 398 10");
        String exported = class_388.method_1038();
        assertTrue(exported.contains("\"blocks/stone\": \"PackA\""), exported);
        game.click("Reset all");
        assertFalse(game.frame().contains("* PackA"));
        // The click at 414,10 imports; after "Reset all" it restores the PackA pick and reports
        // one pick.
        game.input("click 414 10");
        assertTrue(game.frame().containsAll(Arrays.asList("* PackA", "Imported 1 picks.")));

        // With "not picks" handed to class_388.method_1036, import reports no picks and leaves the
        // current pick in place.
        class_388.method_1036("not picks");
        game.input("click 414 10");
        assertTrue(game.frame().containsAll(Arrays.asList("* PackA", "The clipboard holds no picks.")));
    }

    @Test
    void escapeAndCancelReturnToTheParent() throws Exception {
        Game game = new Game(dir);
        game.input("packs");
        // Both key 1 and the click at 290,228 close the mixer and return to the packs screen.
        assertEquals(class_617.class.getName(), game.input("click 10 10", "key 1"));
        assertEquals(class_617.class.getName(), game.input("click 10 10", "click 290 228"));
    }

    @Test
    void optifineRulesGroupWithTheItemAndTheBlock() throws Exception {
        Game game = new Game(dir);
        Path optifine = dir.resolve("resourcepacks/PackA/assets/minecraft/optifine");
        // A CIT rule for item 276 and a CTM rule for block 20 with tiles 0-1 are added to PackA.
        Game.write(optifine.resolve("cit/sword.properties"), "type=item\nitems=276\ntexture=sword\n".getBytes(StandardCharsets.UTF_8));
        Game.write(optifine.resolve("cit/sword.png"), Game.png(Game.RED, 16, 16));
        Game.write(optifine.resolve("ctm/glass/glass.properties"), "method=ctm\nmatchBlocks=20\ntiles=0-1\n".getBytes(StandardCharsets.UTF_8));
        Game.write(optifine.resolve("ctm/glass/0.png"), Game.png(Game.RED, 16, 16));
        Game.write(optifine.resolve("ctm/glass/1.png"), Game.png(Game.RED, 16, 16));
        Scan scan = LegacyCore.scan();
        // The sword row in PackA lists the rule and its image beside the plain texture, sorted by
        // path.
        assertEquals(Arrays.asList("optifine/cit/sword.png", "optifine/cit/sword.properties", "textures/items/diamond_sword.png"),
                scan.objects.get("items/diamond_sword").files("PackA"));
        // By rule content the CTM tiles join blocks/glass; by path alone Classifier would put them
        // under optifine/ctm/glass.
        assertEquals(Arrays.asList("optifine/ctm/glass/0.png", "optifine/ctm/glass/1.png", "optifine/ctm/glass/glass.properties"),
                scan.objects.get("blocks/glass").files("PackA"));
    }
}
