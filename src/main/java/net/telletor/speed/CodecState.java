package net.telletor.speed;

/**
 * The save data that GameView writes to and reads from save.dat. A fresh install has sound on and
 * level 0.
 */
final class CodecState {
    int soundOff;                    // sound off when not 0
    int winLimit;                    // the last registered score, which a run must reach
    byte[] name = new byte[0x80];    // the registered name
    byte[] buffer = new byte[0x200];
    boolean loginPending;            // a sign-in was started and has not completed
    int totalWins;                   // total wins against the CPU
    int level;                       // the CPU level
}
