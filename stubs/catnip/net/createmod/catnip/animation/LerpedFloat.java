// Stand-in for catnip's LerpedFloat (host: Create's catnip library): a value that chases a target each tick
// and interpolates between the last two ticks.
package net.createmod.catnip.animation;

public class LerpedFloat {
    private float previousValue, value, chaseTarget;
    private float chaseSpeed;
    private Chaser chaser = Chaser.EXP;

    public static LerpedFloat linear() { return new LerpedFloat(); }

    public LerpedFloat startWithValue(double v) {
        previousValue = value = chaseTarget = (float) v;
        return this;
    }

    public LerpedFloat chase(double target, double speed, Chaser chaser) {
        chaseTarget = (float) target;
        chaseSpeed = (float) speed;
        this.chaser = chaser;
        return this;
    }

    public void tickChaser() {
        previousValue = value;
        value = (float) chaser.chase(value, chaseSpeed, chaseTarget);
    }

    public float getValue(float partialTicks) { return previousValue + (value - previousValue) * partialTicks; }

    public float getChaseTarget() { return chaseTarget; }

    @FunctionalInterface
    public interface Chaser {
        /** Moves speed of the way to the target each tick, landing on it once within a thousandth. */
        Chaser EXP = (current, speed, target) -> {
            double next = current + (target - current) * speed;
            return Math.abs(target - next) < 1e-3 ? target : next;
        };

        double chase(double current, double speed, double target);
    }
}
