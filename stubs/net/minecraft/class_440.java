/* Stand-in for the game's biped model: head, hat, body, arms and legs. */
package net.minecraft;

public class class_440 {
    public final class_467 field_1473 = new class_467();
    public final class_467 field_1474 = new class_467();
    public final class_467 field_1475 = new class_467();
    public final class_467 field_1476 = new class_467();
    public final class_467 field_1477 = new class_467();
    public final class_467 field_1478 = new class_467();
    public final class_467 field_1479 = new class_467();

    public class_440(float dilation) {
    }
}
