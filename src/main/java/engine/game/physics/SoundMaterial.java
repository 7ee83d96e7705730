/*
 * Lists the materials for collision sounds; PhysicsObject uses the lowercase name as the sound
 * folder.
 */
package engine.game.physics;

public enum SoundMaterial {
    NORMAL, WOOD, METAL, DIRT;

    /**
     * Case-insensitive substring match in declaration order, so "Metal_Crate" gives METAL. Null or
     * no match gives NORMAL.
     */
    public static SoundMaterial getMaterial(String name) {
        if (name == null) {
            return NORMAL;
        }

        for (SoundMaterial mat: values()) {
            String matName = mat.toString().toLowerCase();

            if (name.toLowerCase().contains(matName)) {
                return mat;
            }
        }
        return NORMAL;
    }

    /**
     * Returns the position in values(), the same as ordinal().
     */
    public int getId() {
        SoundMaterial[] mats = SoundMaterial.values();

        for (int i = 0; i < mats.length; i++) {
            if (this.equals(mats[i])) {
                return i;
            }
        }

        return 0;
    }
}
