/* Stand-in for the game's identifier: a namespace and a path. */
package net.minecraft;

public class class_1653 {
    final String namespace;
    final String path;

    public class_1653(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * Takes the whole string as the path under minecraft, so "a:b" gives "minecraft:a:b"; the
     * game's identifier splits it at the colon.
     */
    public class_1653(String path) {
        this("minecraft", path);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_1653 && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
