package net.telletor.speed;

/**
 * This holds credentials in package-private fields with no accessors.
 */
final class AuthInfo {
    String screenName;
    String token;
    String tokenSecret;
    String userId;
    String profileUrl;
    private RankingManager owner;
    AuthInfo(RankingManager owner){
        this.owner = owner;
    }
}
