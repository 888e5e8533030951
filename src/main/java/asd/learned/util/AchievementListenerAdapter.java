package asd.learned.util;

/**
 * Adapter for achievement toast listeners.
 */
abstract class AchievementListenerAdapter implements AchievementListener {

    /**
     * Every callback is a no-op, so a subclass overrides only the events it needs.
     */
    @Override
    public void onAchievementDismissed(AchievementToast toast) {
        // Empty method body
    }

    @Override
    public void onAchievementMorphed(AchievementToast toast, AchievementData lastData) {
        // Empty method body
    }

    @Override
    public void onViewCreated(AchievementToast toast, AchievementData[] datas) {
        // Empty method body
    }

}
