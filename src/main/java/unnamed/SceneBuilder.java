package unnamed;

/**
 * Stand-in for the map loader's scene builder: each location becomes an object of the scene at
 * the centre of its tile (128 units a tile), turned by its rotation.
 */
public final class SceneBuilder {

    public final Bootstrap scene;

    public SceneBuilder(Bootstrap scene) {
        this.scene = scene;
    }

    public void addLocation(int x, int y, int type, int shape, int rotation, int plane) {
        ModelSource source = new VarbitModelSource(type, 0, 0, 0, 0, 0, 0, -1, false);
        scene.objects.add(new Bootstrap.Placed(source, x * 128 + 64, y * 128 + 64, -plane * 240, rotation * 512 & 2047));
    }
}
