package net.telletor.speed;

/**
 * The save data that GameView writes to and reads from save.dat. A fresh install has sound on and
 * level 0.
 */
final class CodecState {
    int index;                       // sound off when not 0
    int limit;                       // the last registered score, which a run must reach
    byte[] window = new byte[0x80];  // the registered name
    byte[] buffer = new byte[0x200];
    boolean finished;                // a sign-in was started and has not completed
    int count;                       // total wins against the CPU
    int total;                       // the CPU level
}
