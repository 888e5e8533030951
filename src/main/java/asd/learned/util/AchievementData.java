package asd.learned.util;

/**
 * The data one achievement toast shows, named by AchievementListener.
 */
class AchievementData {
}
