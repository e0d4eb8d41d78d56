/* Stand-in for one part of the game's model; rendering it is a no-op here. */
package net.minecraft;

public class class_467 {
    public void method_1186(float scale) {
    }
}
