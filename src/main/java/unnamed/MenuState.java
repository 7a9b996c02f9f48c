package unnamed;

/** The menu whose item fired the action that GameScreen.onCommand runs (MapNode publishes it). */
public final class MenuState {
    static MapNode node;

    /** The index of the item that fired the action. */
    public static int getIndex() {
        return node.getSelection();
    }

    /** The value of a choice item of that menu. */
    public static int getValue(int item) {
        return node.items[item].value;
    }
}
