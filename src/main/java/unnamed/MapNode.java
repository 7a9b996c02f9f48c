package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu or text panel: a title, a column of items (selectable entries, choices that cycle their values,
 * labels) and the commands of its two soft keys. The keys arrive through {@link #keyEvent}; the next
 * {@link #update} answers {1, action} when an item is activated and {0, command} when a soft key's command
 * is pressed. Texts wrap to the width; the two characters \n break a line and a line written *...* is
 * highlighted. Type 3 fills the whole screen, types 4 and 5 are framed boxes sized to their content,
 * type 0 paints only its texts.
 */
public final class MapNode {
    /** The first node made; the intro story (state 25) runs its animation. */
    public static MapNode active;
    /** The corner piece of the framed panels. */
    public static Animation border;
    private static GameFont titleFontDefault, itemFontDefault, selectedFontDefault;

    public int stateId, mode;
    /** The colour of the bar behind the selected item and the highlighted lines. */
    public int textColor = 0x2A5A1A;

    private int type, style, padding = 6;
    private GameFont titleFont = titleFontDefault, itemFont = itemFontDefault, selectedFont = selectedFontDefault;
    private String title;
    private Animation titleIcon;
    private Image titleImage;
    private final int[] softkeys = { -1, -1 };
    Item[] items = new Item[0];
    private int selection = -1;
    private int x, y, width, height;
    private int scroll, contentHeight, viewHeight;
    private int pendingCommand = -1;
    private boolean activated;
    private int time, animatedItem = -1;
    private boolean looping = true;

    /** One entry: kind 0 selectable, 1 label; values make it a choice. */
    static final class Item {
        int kind, action, value;
        String text;
        Animation icon;
        Image[] images;
        String[] values;
        int[] timings;
        GameFont font;
    }

    public MapNode() {
        if (active == null)
            active = this;
    }

    /** Loads the panel art and the default fonts. */
    public static void init() {
        border = new Animation(Loader.load(0x20007), false);
        try {
            titleFontDefault = new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0, 0xFFFFFF);
            itemFontDefault = new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), 0, 0xFFFFFF);
            selectedFontDefault = new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0, 0xFFE040);
        } catch (IOException e) {
        }
    }

    /** Fills the rectangle with a gradient from top to bottom (direction 1) or from left to right. */
    public static void fillGradient(Graphics g, int x, int y, int width, int height, int top, int bottom, int direction) {
        int steps = direction == 1 ? height : width;
        for (int i = 0; i < steps; i++) {
            int color = 0;
            for (int shift = 0; shift < 24; shift += 8) {
                int a = top >> shift & 0xFF, b = bottom >> shift & 0xFF;
                color |= (a + (b - a) * i / steps) << shift;
            }
            g.setColor(color);
            if (direction == 1)
                g.drawLine(x, y + i, x + width - 1, y + i);
            else
                g.drawLine(x + i, y, x + i, y + height - 1);
        }
    }

    /**
     * Splits the text into lines no wider than width: at each \n, then where the next character would not
     * fit (after the last space, if the line has one). Each piece of a *...* line keeps the stars.
     */
    public static String[] wrapText(String text, GameFont font, int width) {
        Vector lines = new Vector();
        for (int start = 0; start <= text.length();) {
            int end = text.indexOf("\\n", start);
            if (end < 0)
                end = text.length();
            String part = text.substring(start, end);
            boolean marked = part.length() > 1 && part.charAt(0) == '*' && part.charAt(part.length() - 1) == '*';
            if (marked)
                part = part.substring(1, part.length() - 1);
            do {
                int n = 1;
                while (n < part.length() && font.stringWidth(part.substring(0, n + 1)) <= width)
                    n++;
                int space = part.lastIndexOf(' ', n);
                if (n < part.length() && space > 0)
                    n = space + 1;
                n = Math.min(n, part.length());
                lines.addElement(marked ? "*" + part.substring(0, n).trim() + "*" : part.substring(0, n).trim());
                part = part.substring(n);
            } while (part.length() > 0);
            start = end + 2;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** rows is the number of item places; style holds Graphics.LEFT to align the items left, else they are centred. */
    public void setLayout(int columns, int rows, int style) {
        items = new Item[rows];
        this.style = style;
        selection = -1;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /** A null font keeps the one in use. */
    public void setFonts(GameFont title, GameFont item, GameFont selected) {
        if (title != null)
            titleFont = title;
        if (item != null)
            itemFont = item;
        if (selected != null)
            selectedFont = selected;
    }

    public void setTitle(String text, Animation icon, int anchor) {
        title = text;
        titleIcon = icon;
        titleImage = null;
    }

    public void setTitle(String text, Image icon, int anchor) {
        title = text;
        titleIcon = null;
        titleImage = icon;
    }

    /** Shows command on the left (slot 0) or right (slot 1) soft key while this node is prepared; -1: none. */
    public void setSoftkey(int command, int slot) {
        softkeys[slot] = command;
    }

    public void setItem(int index, int kind, String text, Animation icon, int action) {
        item(index, kind, text, action).icon = icon;
    }

    public void setItem(int index, int kind, String text, Image[] icons, int action) {
        item(index, kind, text, action).images = icons;
    }

    /** A choice: left, right and fire step through the values and fire the action. */
    public void addChoice(int index, String text, Animation icon, String[] values, Animation valueIcons, int action) {
        Item item = item(index, 0, text, action);
        item.icon = icon;
        item.values = values;
    }

    public void addChoice(int index, String text, Image[] icons, String[] values, Image[] valueIcons, int action) {
        Item item = item(index, 0, text, action);
        item.images = icons;
        item.values = values;
    }

    private Item item(int index, int kind, String text, int action) {
        Item item = items[index] = new Item();
        item.kind = kind;
        item.text = text;
        item.action = action;
        if (selection == -1 && kind == 0)
            selection = index;
        return item;
    }

    public void setItemValue(int index, int value) {
        items[index].value = value;
    }

    /** Blinks the item: it is shown for timings[0] ms, hidden for timings[1] ms, and so on. */
    public void setItemTimings(int index, int[] timings) {
        items[index].timings = timings;
    }

    public void setItemFont(int index, GameFont font) {
        items[index].font = font;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Spreads the node over the screen area of the given size. */
    public void layout(int width, int height) {
        setBounds(0, 0, width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The height the node needs at the given width, at most maxHeight. */
    public int measure(int width, int maxHeight) {
        int inner = width - 2 * (inset() + padding);
        return Math.min(2 * (inset() + padding) + getTitleHeight() + itemsHeight(inner), maxHeight);
    }

    /** The width of the widest unwrapped line, with the margins, at most maxWidth. */
    public int getPreferredWidth(int maxWidth) {
        int widest = title == null ? 0 : titleFont.stringWidth(title);
        for (int i = 0; i < items.length; i++) {
            String text = text(i);
            if (text == null)
                continue;
            for (int start = 0; start <= text.length();) {
                int end = text.indexOf("\\n", start);
                if (end < 0)
                    end = text.length();
                widest = Math.max(widest, selectedFont.stringWidth(text.substring(start, end)) + iconWidth(items[i]));
                start = end + 2;
            }
        }
        return Math.min(widest + 2 * (inset() + padding), maxWidth);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTitleHeight() {
        int h = title == null ? 0 : titleFont.getHeight();
        if (titleIcon != null)
            h = Math.max(h, titleIcon.getHeight());
        if (titleImage != null)
            h = Math.max(h, titleImage.getHeight());
        return h == 0 ? 0 : h + 2 * padding;
    }

    /** Selects the first selectable item from index on (wrapping round). */
    public void setSelection(int index) {
        selection = -1;
        for (int i = 0; i < items.length && selection == -1; i++) {
            int j = (Math.max(0, Math.min(index, items.length - 1)) + i) % items.length;
            if (selectable(j))
                selection = j;
        }
    }

    public int getSelection() {
        return selection;
    }

    /** On entering the node's state: forgets old keys, restarts the blinking and shows its soft keys. */
    public void prepare() {
        pendingCommand = -1;
        activated = false;
        time = 0;
        invalidate();
    }

    /** Shows the node's soft keys again. */
    public void invalidate() {
        Resources.clearSoftKeys();
        if (softkeys[0] != -1)
            Resources.setSoftKey(softkeys[0], 1);
        if (softkeys[1] != -1)
            Resources.setSoftKey(softkeys[1], 3);
    }

    /** Drops the items and their images. */
    public void release() {
        items = new Item[0];
        titleIcon = null;
        titleImage = null;
        selection = -1;
    }

    /** Runs the keys that came since the last call: {1, action} for an activated item, {0, command} for a soft key. */
    public int[] update(int elapsed) {
        time += elapsed;
        int command = pendingCommand;
        pendingCommand = -1;
        if (command != -1 && (Resources.getKind(command) != 0 || selection == -1))
            return new int[] { 0, command };
        if (command != -1)
            activate(1);
        boolean fire = activated && selection != -1;
        activated = false;
        if (!fire)
            return null;
        MenuState.node = this;
        return new int[] { 1, items[selection].action };
    }

    /** Activates the selected item at the next update; a choice first steps its value. */
    private void activate(int step) {
        Item item = items[selection];
        if (item.values != null)
            item.value = (item.value + step + item.values.length) % item.values.length;
        activated = true;
    }

    /** Moves the selection to the next selectable item, or scrolls a node that has none by a line. */
    private void move(int step) {
        if (selection == -1) {
            scroll = Math.max(0, Math.min(scroll + step * lineHeight(itemFont), contentHeight - viewHeight));
            return;
        }
        for (int i = selection + step; i >= 0 && i < items.length; i += step) {
            if (selectable(i)) {
                selection = i;
                return;
            }
        }
    }

    /**
     * A key event: type 0 press, 1 release, 3 the command of a soft key. Up and down move at once, fire
     * (and left, right on a choice) activate the selected item at the next update, as does a command.
     */
    public void keyEvent(int key, int type) {
        int game = Resources.mapKey(key);
        if (type == 3)
            pendingCommand = key;
        else if (type != 0)
            return;
        else if (game == 50 || game == 56)
            move(game == 50 ? -1 : 1);
        else if (selection != -1 && (game == 53 || (game == 52 || game == 54) && items[selection].values != null))
            activate(game == 52 ? -1 : 1);
    }

    /** True once the blinking of the item given to setAnimation has run to its end without looping. */
    public boolean isFinished() {
        return !looping && time >= duration(animatedItem, Integer.MAX_VALUE);
    }

    /** Restarts the blinking at the given step of the item's timings; loop false runs it once. */
    public void setAnimation(int item, int step, boolean loop) {
        animatedItem = item;
        looping = loop;
        time = duration(item, step);
    }

    private int duration(int item, int steps) {
        int[] timings = item < 0 || item >= items.length || items[item] == null ? null : items[item].timings;
        int total = 0;
        for (int i = 0; timings != null && i < timings.length && i < steps; i++)
            total += timings[i];
        return total;
    }

    public void paint(Graphics g) {
        paint(g, x, y, width, height);
    }

    public void paint(Graphics g, int x, int y) {
        paint(g, x, y, width, height);
    }

    public void paint(Graphics g, int x, int y, int width, int height) {
        int inset = inset();
        if (type == 3 || inset > 0)
            fillGradient(g, x, y, width, height, 0x112000, 0x556310, 1);
        if (inset > 0) {
            g.setColor(0xE0C060);
            g.drawRect(x, y, width - 1, height - 1);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
            border.draw(g, x + border.getAnchorX(), y + border.getAnchorY());
            border.draw(g, x + width - border.getWidth() + border.getAnchorX(), y + border.getAnchorY());
            border.draw(g, x + border.getAnchorX(), y + height - border.getHeight() + border.getAnchorY());
            border.draw(g, x + width - border.getWidth() + border.getAnchorX(), y + height - border.getHeight() + border.getAnchorY());
        }
        int titleHeight = getTitleHeight();
        if (titleHeight > 0) {
            if (type != 0)
                fillGradient(g, x + inset, y + inset, width - 2 * inset, titleHeight, 0xA2B842, 0x6C7D1F, 1);
            int middle = y + inset + titleHeight / 2;
            if (titleIcon != null)
                titleIcon.draw(g, x + (width - titleIcon.getWidth()) / 2 + titleIcon.getAnchorX(),
                        middle - titleIcon.getHeight() / 2 + titleIcon.getAnchorY());
            else if (titleImage != null)
                g.drawImage(titleImage, x + width / 2, middle, Graphics.HCENTER | Graphics.VCENTER);
            if (title != null)
                titleFont.drawString(g, title, x + (width - titleFont.stringWidth(title)) / 2,
                        middle - titleFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }
        int left = x + inset + padding, inner = width - 2 * (inset + padding);
        int top = y + inset + titleHeight + padding;
        viewHeight = y + height - inset - padding - (type == 3 ? Resources.getSoftKeyHeight() : 0) - top;
        contentHeight = itemsHeight(inner);
        if (contentHeight <= viewHeight)
            scroll = 0;
        else if (selection != -1) {
            int selectedTop = itemsHeight(inner, selection), selectedHeight = itemHeight(selection, inner);
            scroll = Math.max(Math.min(scroll, selectedTop), selectedTop + selectedHeight - viewHeight);
        }
        int itemY = top + Math.max(0, (viewHeight - contentHeight) / 2) - scroll;
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect(x, top, width, viewHeight);
        for (int i = 0; i < items.length; i++) {
            int h = itemHeight(i, inner);
            if (h > 0 && visible(items[i]))
                paintItem(g, i, left, itemY, inner, h);
            itemY += h == 0 ? 0 : h + padding;
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    private void paintItem(Graphics g, int index, int left, int top, int inner, int height) {
        Item item = items[index];
        boolean selected = index == selection;
        if (selected) {
            g.setColor(textColor);
            g.fillRect(left - padding / 2, top - padding / 2, inner + padding, height + padding);
        }
        int iconWidth = iconWidth(item);
        if (item.icon != null) {
            item.icon.setAnimation(selected && item.icon.getAnimationCount() > 1 ? 1 : 0, -1, true);
            item.icon.draw(g, left + item.icon.getAnchorX(), top + (height - item.icon.getHeight()) / 2 + item.icon.getAnchorY());
        } else if (iconWidth > 0) {
            Image image = selected && item.images.length > 1 && item.images[1] != null ? item.images[1] : item.images[0];
            g.drawImage(image, left, top + (height - image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        String text = text(index);
        if (text == null)
            return;
        GameFont font = font(index);
        String[] lines = wrapText(text, font, inner - iconWidth);
        int lineY = top + (height - lines.length * lineHeight(font)) / 2;
        for (int i = 0; i < lines.length; i++, lineY += lineHeight(font)) {
            String line = lines[i];
            GameFont lineFont = font;
            if (line.length() > 1 && line.charAt(0) == '*' && line.charAt(line.length() - 1) == '*') {
                line = line.substring(1, line.length() - 1);
                lineFont = selectedFont;
                g.setColor(textColor);
                g.fillRect(left + iconWidth, lineY, inner - iconWidth, lineHeight(font));
            }
            int lineX = left + iconWidth;
            if ((style & Graphics.LEFT) == 0)
                lineX += (inner - iconWidth - lineFont.stringWidth(line)) / 2;
            lineFont.drawString(g, line, lineX, lineY + 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** The text shown for an item: a choice shows its value beside its label, between arrows when selected. */
    private String text(int index) {
        Item item = items[index];
        if (item == null || item.values == null)
            return item == null ? null : item.text;
        String value = item.values[item.value];
        return (item.text == null ? "" : item.text + "  ") + (index == selection ? "< " + value + " >" : value);
    }

    private GameFont font(int index) {
        return index == selection ? selectedFont : items[index].font != null ? items[index].font : itemFont;
    }

    private boolean selectable(int index) {
        return items[index] != null && items[index].kind == 0;
    }

    /** Whether a blinking item is in a shown phase. */
    private boolean visible(Item item) {
        if (item.timings == null)
            return true;
        int total = 0;
        for (int i = 0; i < item.timings.length; i++)
            total += item.timings[i];
        int t = looping ? time % total : Math.min(time, total - 1);
        int phase = 0;
        while (t >= item.timings[phase])
            t -= item.timings[phase++];
        return (phase & 1) == 0;
    }

    private int itemsHeight(int inner) {
        return Math.max(0, itemsHeight(inner, items.length) - padding);
    }

    /** The height of the first count items, each with the space after it. */
    private int itemsHeight(int inner, int count) {
        int total = 0;
        for (int i = 0; i < count; i++) {
            int h = itemHeight(i, inner);
            total += h == 0 ? 0 : h + padding;
        }
        return total;
    }

    private int itemHeight(int index, int inner) {
        Item item = items[index];
        if (item == null)
            return 0;
        String text = text(index);
        GameFont font = font(index);
        int h = text == null ? 0 : wrapText(text, font, inner - iconWidth(item)).length * lineHeight(font);
        if (item.icon != null)
            h = Math.max(h, item.icon.getHeight());
        else if (item.images != null && item.images[0] != null)
            h = Math.max(h, item.images[0].getHeight());
        return h;
    }

    private static int iconWidth(Item item) {
        if (item.icon != null)
            return item.icon.getWidth() + 4;
        return item.images != null && item.images[0] != null ? item.images[0].getWidth() + 4 : 0;
    }

    private static int lineHeight(GameFont font) {
        return font.getHeight() + 2;
    }

    /** The frame's width: framed panels (types 4 and 5) keep their items inside it. */
    private int inset() {
        return type == 4 || type == 5 ? Math.max(2, border.getHeight()) : 0;
    }
}
