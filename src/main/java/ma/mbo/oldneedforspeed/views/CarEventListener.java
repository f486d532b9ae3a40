/*
 * Callbacks OldCarView fires on collision, race start, level change and speed change.
 */
package ma.mbo.oldneedforspeed.views;

public interface CarEventListener {
    void onCollision();

    void onRaceStarted();

    void onLevelChanged(int speed);

    void onSpeedChanged(int speed);
}
