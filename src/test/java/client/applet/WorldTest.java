/*
 * Loads the definition tables from data/0/4 once for all tests. It then checks the world parts
 * that the game ticks: scene objects placed from map and placement text, a projectile's lifetime,
 * particles emitted from a model, and texture animation. The tests set the static tick and cycle
 * counters directly and call tickWorld or createFrame, so each test first clears the lists it
 * counts.
 */
package client.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.UpdateServer;
import unnamed.Bootstrap;
import unnamed.BufferUtil;
import unnamed.DataTable;
import unnamed.DrawableDefinition;
import unnamed.Guard;
import unnamed.Level;
import unnamed.ModelRegistry;
import unnamed.ModelSource;
import unnamed.Placement;
import unnamed.ProjectileModelSource;
import unnamed.SceneBuilder;
import unnamed.VarbitModelSource;

/** The world as the client builds it from data/ and runs it tick by tick. */
class WorldTest {

    private static Game game;

    @BeforeAll
    static void loadTheWorldData() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "an applet needs a display (xvfb-run)");
        Guard tables = new Guard(UpdateServer.archiveOf(new File("data/0/4")));
        unnamed.LocType.load(tables.getFile("loc_a"), tables.getFile("loc_b"));
        unnamed.ColorEntry.loadAll(tables.getFile("underlays"));
        DrawableDefinition.load(tables.getFile("particles"));
        Level.load(tables.getFile("models"));
        DataTable.load(tables.getFile("emitters"));
        SceneBuilder.loadDefinitions(tables.getFile("world"));
        // One Game is shared by all the tests, so its lists and varps keep whatever earlier tests
        // left in them.
        game = new Game();
    }

    @Test
    void placementsBuildTheSceneAndAVarpSwitchesAnObject() {
        Game.sceneBuilder = new SceneBuilder(new Bootstrap());
        // The map is given inline, so the test needs no map file.
        Game.sceneBuilder.loadMap("2 2 0\n0,-1 1,3\n2,-1 3,10\n".getBytes());
        // Placement entries are static, so any earlier loads are cleared before these three are
        // added.
        Placement.entries.clear();
        // object 2 shows child 10 or 11 by varp 5; object 1 plays sequence 0; the last is blocked on plane 0
        Placement.loadEntries("2\t1\t1\t0\t10\t0\n1\t0\t1\t0\t10\t1\n1\t0\t0\t0\t10\t0\t0\n".getBytes());
        Placement.applyAll();
        // Three entries yield two objects, because the entry blocked on plane 0 is not placed.
        assertEquals(2, Game.sceneBuilder.scene.objects.size());
        Bootstrap.Placed crate = Game.sceneBuilder.scene.objects.get(0);
        // Tile 1, at 128 units per tile and centred: 1 * 128 + 64 = 192.
        assertEquals(1 * 128 + 64, crate.x);
        VarbitModelSource.game = game;
        game.varps[5] = 0;
        // The colour is chosen when the frame is made, so changing varp 5 between calls switches
        // the model at once.
        assertEquals(0xc08040, crate.source.createFrame().colour);
        game.varps[5] = 1;
        assertEquals(0xff4040, crate.source.createFrame().colour);

        ModelSource rock = Game.sceneBuilder.scene.objects.get(1).source;
        int[] heights = new int[12];
        for (int i = 0; i < heights.length; i++) {
            // Advances cycle by 4 before each frame; at least two of the twelve heights must
            // differ.
            Game.cycle += 4;
            heights[i] = rock.createFrame().offsetsY[0];
        }
        assertTrue(java.util.Arrays.stream(heights).distinct().count() > 1, "the rock's frames move it");
    }

    @Test
    void aProjectileLandsAtItsLastTickPlusOne() {
        game.projectiles.clear();
        // The tick is fixed so that the end is known: 1000 plus the 30 in the entry gives 1030.
        Game.tick = 1000;
        game.receivedProjectiles.add(new int[] { 8 * 128, 8 * 128, 12 * 128, 12 * 128, 80, 40, 16, 64, 30, 0 });
        game.tickWorld();
        ProjectileModelSource projectile = game.projectiles.get(0);
        assertEquals(1030, projectile.totalTicks);
        // The projectile must be present through tick 1030 and gone from tick 1031.
        while (Game.tick <= projectile.totalTicks) {
            Game.tick++;
            game.tickWorld();
            assertEquals(Game.tick <= 1030, game.projectiles.contains(projectile), "tick " + Game.tick);
        }
        assertEquals(12 * 128, projectile.posX, 1.0);
        // It must end at the target x and at the negated end height, each within one unit.
        assertEquals(-Game.projectileEndHeight, projectile.posZ, 1.0);
        assertTrue(projectile.createFrame() != null, "it has a model");
    }

    @Test
    void particlesRiseFromThePlayersModelAndExpire() {
        game.particles.clear();
        // Renders model 1 of Level first; the tick must then emit one particle per vertex of table
        // 1.
        Level.entries[1].render(new Bootstrap(), 640, 640, 0, 0, 0, 0, 0, 0, 0, 0);
        Game.tick = 3000;
        game.tickWorld();
        assertEquals(DataTable.tables[1].vertices.size(), game.particles.size());
        unnamed.Particle first = game.particles.get(0);
        for (int i = 0; i < 2; i++) {
            Game.tick++;
            game.tickWorld();
        }
        assertTrue(first.posY < 0, "it rises");
        // Capped at 100 ticks, so a particle that never expires fails the test instead of looping
        // forever.
        for (int i = 0; i < 100 && game.particles.contains(first); i++) {
            Game.tick++;
            game.tickWorld();
        }
        assertFalse(game.particles.contains(first), "it expires");
    }

    @Test
    void rotatingTheBuffersScrollsATexture() {
        ModelRegistry.load(new Guard(archive("data/0/5")), new int[] { 1, 17, 24, 34, 40, 51, 52, 53, 54 });
        int before = ModelRegistry.images[1].getRGB(0, 0);
        // Cloned, because the comparison needs the pixels as they were before the rotation.
        int[] pixels = ModelRegistry.defs[51].getPixels().clone();
        game.animationCycle = 1;
        Game.applet = game;
        BufferUtil.rotateBuffers();
        assertNotEquals(before, ModelRegistry.images[1].getRGB(0, 0));
        // The rotation moves texture 51 by 32 pixels, so the old pixel 32 becomes pixel 0.
        assertEquals(pixels[32], ModelRegistry.defs[51].getPixels()[0]);
    }

    private static byte[] archive(String folder) {
        try {
            return UpdateServer.archiveOf(new File(folder));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
