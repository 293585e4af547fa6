package jp.co.valvilio.pointpartner.partnersdk.api.points;

/**
 * Room data access for the `pointInfo` table (the cached point balance).
 */
public interface PointDao {
}
