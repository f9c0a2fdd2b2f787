package net.telletor.speed;

/**
 * One row of the world ranking as the ranking server sends it: rank, name, score and nation code.
 */
final class AuthInfo {
    String nation;
    String rank;
    String score;
    String name;
    String profileUrl;
    private RankingManager owner;
    AuthInfo(RankingManager owner){
        this.owner = owner;
    }
}
