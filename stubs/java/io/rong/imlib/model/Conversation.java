// Stand-in for the RongCloud IM client library (io.rong.imlib), which no registry serves: the conversation types.
package io.rong.imlib.model;

public class Conversation {

    public static enum ConversationType {
        PRIVATE("private"), GROUP("group"), DISCUSSION("discussion"), APP_PUBLIC_SERVICE("app_public_service"),
        PUBLIC_SERVICE("public_service"), SYSTEM("system");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
