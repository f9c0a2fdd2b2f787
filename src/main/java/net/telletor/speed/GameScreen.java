package net.telletor.speed;

/**
 * A part of the game that the loop drives. Only CardGameScreen fills all four; the other
 * implementors take the ones they need.
 */
interface GameScreen {
    default void loadAssets() {
    }

    default void setScene(int scene) {
    }

    default void draw(Graphics g) {
    }

    default void update() {
    }
}
