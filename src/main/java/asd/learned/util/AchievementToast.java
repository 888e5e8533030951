package asd.learned.util;

/**
 * An achievement toast, named by AchievementListener.
 */
class AchievementToast {
}
