package androidx.navigation.common;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static int Navigator_android_label = 0;
        public static int Navigator_android_id = 1;
        public static int Navigator_route = 2;
        public static int[] Navigator = {android.R.attr.label, android.R.attr.id, attr.route};
        public static int[] NavAction = {android.R.attr.id, attr.destination, attr.enterAnim, attr.exitAnim, attr.launchSingleTop, attr.popEnterAnim, attr.popExitAnim, attr.popUpTo, attr.popUpToInclusive, attr.popUpToSaveState, attr.restoreState};
        public static int[] NavArgument = {android.R.attr.name, android.R.attr.defaultValue, attr.argType, attr.nullable};
        public static int NavAction_android_id = 0;
        public static int NavAction_destination = 1;
        public static int NavAction_enterAnim = 2;
        public static int NavAction_exitAnim = 3;
        public static int NavAction_launchSingleTop = 4;
        public static int NavAction_popEnterAnim = 5;
        public static int NavAction_popExitAnim = 6;
        public static int NavAction_popUpTo = 7;
        public static int NavAction_popUpToInclusive = 8;
        public static int NavAction_popUpToSaveState = 9;
        public static int NavAction_restoreState = 10;
        public static int NavArgument_android_name = 0;
        public static int NavArgument_android_defaultValue = 1;
        public static int NavArgument_argType = 2;
        public static int NavArgument_nullable = 3;
        public static int[] NavDeepLink = {android.R.attr.autoVerify, attr.action, attr.mimeType, attr.uri};
        public static int NavDeepLink_android_autoVerify = 0;
        public static int NavDeepLink_action = 1;
        public static int NavDeepLink_mimeType = 2;
        public static int NavDeepLink_uri = 3;
        public static int[] NavGraphNavigator = {attr.startDestination};
        public static int NavGraphNavigator_startDestination = 0;

        private styleable() {
        }
    }

    public static final class attr {
        public static int argType = 2130903092;
        public static int action = 2130903042;
        public static int destination = 2130903213;
        public static int enterAnim = 2130903243;
        public static int exitAnim = 2130903244;
        public static int launchSingleTop = 2130903313;
        public static int mimeType = 2130903426;
        public static int nullable = 2130903459;
        public static int popEnterAnim = 2130903488;
        public static int popExitAnim = 2130903489;
        public static int popUpTo = 2130903490;
        public static int popUpToInclusive = 2130903491;
        public static int popUpToSaveState = 2130903492;
        public static int restoreState = 2130903519;
        public static int route = 2130903524;
        public static int startDestination = 2130903561;
        public static int uri = 2130903648;

        private attr() {
        }
    }
}
