/*
 * Keeps units in two intrusive linked structures. The first is, for each of seven groups and each
 * board column, a doubly linked list sorted by worldY and reached through heads and tails; the
 * second is a single draw list sorted by depthKey. addToGroup and insertSorted link a unit in, and
 * removeFromGroup unlinks it from both. updateAll() advances every group lane by lane and empties
 * the draw list; paint() then draws that list, health bars, the player lane's intact tiles and
 * tower bonus timers on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteGroups {

    public static final int TYPE_ENEMY = 0, TYPE_ENEMY_FREE = 1, TYPE_TOWER = 2,
            TYPE_BULLET_ENEMY = 3, TYPE_BULLET_TOWER = 4;
    /**
     * One column's width in 15-bit fixed point, so dividing a fixed-point x by it yields a column.
     */
    public static final int CELL_SIZE = GameField.CELL_WIDTH << 15;

    /**
     * Indexed [group][bucket]; the group is the unit's team value, and the bucket is its column,
     * or 0 for fixed teams.
     */
    public static Unit[][] heads;
    public static Unit[][] tails;
    public static int laneCount;
    // 绘制链表的头（按depthKey升序）
    private static Unit head;

    // ============ Lifecycle ============

    public static void init() {
        laneCount = LevelMap.tileWidth;
        // 第一维：分组编号（0..6）
        // 第二维：按worldX分区的lane索引（每lane CELL_SIZE宽）
        heads = new Unit[7][laneCount];
        tails = new Unit[7][laneCount];
        // init() must run before any other method here, because clearAll() reads heads[0].length.
        clearAll();
    }

    public static void release() {
        heads = null;
        tails = null;
    }

    public static void clearAll() {
        int laneCount = heads[0].length;
        for (int team = 0; team < 7; team++) {
            for (int i = 0; i < laneCount; i++) {
                heads[team][i] = null;
                tails[team][i] = null;
            }
        }
        head = null;
    }


    /**
     * Equal keys go after existing ones: inserting 3 into 1, 3, 3, 5 places it before 5, so the
     * unit added last among equals is drawn later.
     */
    public static void insertSorted(Unit unit) {
        if (head == null) {
            unit.prevDrawn = null;
            unit.nextDrawn = null;
            head = unit;
            return;
        }

        Unit curr = head;

        // 1. 寻找比当前 unit 更靠后（绘制更靠上）的单位
        // 只要 curr.depthKey <= unit.depthKey，就说明 curr 应该在 unit 下面
        while (curr.nextDrawn != null && curr.depthKey <= unit.depthKey) {
            curr = curr.nextDrawn;
        }

        // 到这一步，curr.depthKey 要么大于 unit.depthKey, 要么 curr.nextDrawn 为空

        if (curr.depthKey > unit.depthKey) {
            // 2. 插入到 curr 前面
            if (curr.prevDrawn == null) {
                // curr 是 head，unit 成为新 head
                head = unit;
            } else {
                // 否则 prev 后面接 unit
                Unit prev = curr.prevDrawn;
                prev.nextDrawn = unit;
            }

            // 挂接 unit
            unit.prevDrawn = curr.prevDrawn;
            unit.nextDrawn = curr;

            // curr 的 prev 指向 unit
            curr.prevDrawn = unit;
        } else {
            // 3. 能够走到末尾，插入到 curr 后面 (curr 是末尾)
            curr.nextDrawn = unit;
            unit.prevDrawn = curr;
            unit.nextDrawn = null;
        }
    }

    public static void addToGroup(Unit unit) {
        int bucketIndex;
        if (UnitTypes.isFixedTeam(unit.team)) {
            bucketIndex = 0;
        } else {
            int screenX = unit.worldX;
            // Example: worldX = 100<<15 lands in bucket 2; a unit is found later only if its
            // worldX still maps to the same bucket.
            bucketIndex = screenX / CELL_SIZE;
        }

        // 在分桶内: 按 worldY 升序链表
        Unit head = heads[unit.team][bucketIndex];

        // 空桶直接插入（Unit自带节点，无需创建）
        if (head == null) {
            unit.prevInLane = null;
            unit.nextInLane = null;
            heads[unit.team][bucketIndex] = unit;
            tails[unit.team][bucketIndex] = unit;
            return;
        }
        Unit prev = head;
        // Like the draw list, equal worldY values go after existing ones. The tail changes only on
        // the append branch, because inserting before prev leaves prev at or after the old tail.
        while (prev.nextInLane != null && prev.worldY <= unit.worldY) {
            prev = prev.nextInLane;
        }
        if (prev.worldY > unit.worldY) {
            if (prev.prevInLane == null) {
                heads[unit.team][bucketIndex] = unit;
            } else {
                prev.prevInLane.nextInLane = unit;
            }
            unit.prevInLane = prev.prevInLane;
            unit.nextInLane = prev;
            prev.prevInLane = unit;
        } else {//尾插法

            prev.nextInLane = unit;
            unit.prevInLane = prev;
            unit.nextInLane = null;
            tails[unit.team][bucketIndex] = unit;
        }
    }

    public static boolean removeFromGroup(Unit unit) {
        // Detach the mount link before removing the unit
        if (UnitTypes.isMountable(unit.typeId) && unit.mount != null) {
            if (UnitTypes.isDoubleMount(unit.typeId)) {
                unit.mount.mount = null;
            }
            unit.mount = null;
        }
        int bucketIndex;
        // The bucket is recomputed from the current worldX, so a unit that crossed a column
        // boundary since it was added is not found, and the method returns false.
        if (UnitTypes.isFixedTeam(unit.team)) {
            bucketIndex = 0;
        } else {
            int screenX = unit.worldX;
            bucketIndex = screenX / CELL_SIZE;
        }
        Unit curr = unit;
        Unit prev = unit;

        // This linear search makes removal cost grow with the draw list, and it lets units that
        // are not in that list pass through untouched.
        Unit curr1 = head;
        while (curr1 != prev && curr1 != null) {
            curr1 = curr1.nextDrawn;
        }
        //unlink logic
        if (curr1 != null) {
            if (head == prev) {
                head = prev.nextDrawn;
            }
            if (prev.nextDrawn != null) {
                prev.nextDrawn.prevDrawn = prev.prevDrawn;
            }
            if (prev.prevDrawn != null) {
                prev.prevDrawn.nextDrawn = prev.nextDrawn;
                prev.prevDrawn = null;
            }
            prev.nextDrawn = null;
        }

        // A unit that is alone in its bucket empties it at once, without a search.
        if (heads[unit.team][bucketIndex] == unit && unit.nextInLane == null) {
            heads[unit.team][bucketIndex] = null;
            tails[unit.team][bucketIndex] = null;
        } else if (heads[unit.team][bucketIndex] != null) {

            curr = heads[unit.team][bucketIndex];
            while (curr != unit && curr != null) {
                curr = curr.nextInLane;
            }
            if (curr != null) {
                if (curr.nextInLane != null) {
                    curr.nextInLane.prevInLane = curr.prevInLane;
                }
                if (curr.prevInLane != null) {
                    curr.prevInLane.nextInLane = curr.nextInLane;
                }
                if (heads[unit.team][bucketIndex] == curr) {
                    heads[unit.team][bucketIndex] = curr.nextInLane;
                }
                if (tails[unit.team][bucketIndex] == curr) {
                    tails[unit.team][bucketIndex] = curr.prevInLane;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Takes a fixed-point x: 150<<15 gives column 3.
     */
    public static int colOf(int screenX) {
        return (screenX / CELL_SIZE);
    }

    /**
     * Sums the group over every bucket, so groups kept in bucket 0 are counted as well.
     */
    public static int countGroup(int type) {
        int count = 0;
        int laneCount = SpriteGroups.laneCount;
        for (int i = 0; i < laneCount; i++) {
            Unit head = heads[type][i];
            while (head != null) {
                count++;
                head = head.nextInLane;
            }
        }
        return count;
    }

    public static void updateAll(int dt) {
        Unit.setSharedTime(dt);
        // The draw list is cleared before units advance, so paint() draws only units put back into
        // it after this point.
        head = null;
        int laneCount = SpriteGroups.laneCount;
        for (int bucketIndex = 0; bucketIndex < laneCount; bucketIndex++) {
            Unit next,current = null;

            current = heads[TYPE_BULLET_TOWER][bucketIndex];
            while (current != null) {
                // The next link is read before advance(), so the current unit may unlink itself
                // without breaking the walk.
                next = current.nextInLane;
                current.advance(dt, bucketIndex);
                current = next;
            }

            current = heads[TYPE_BULLET_ENEMY][bucketIndex];
            while (current != null) {
                next = current.nextInLane;
                current.advance(dt, bucketIndex);
                current = next;
            }
            // Within each column, both bullet groups advance first, from low to high worldY;
            // towers and enemies then go from the tail, highest worldY first, and every group
            // finishes one column before the next.
            current = tails[TYPE_TOWER][bucketIndex];
            while (current != null) {
                next = current.prevInLane;
                current.advance(dt, bucketIndex);
                current = next;
            }
            current = tails[TYPE_ENEMY][bucketIndex];
            while (current != null) {
                next = current.prevInLane;
                current.advance(dt, bucketIndex);
                current = next;
            }
        }
        Unit next,current = null;
        // Groups 1, 5 and 6 are read only from bucket 0.
        current = tails[TYPE_ENEMY_FREE][0];
        while (current != null) {
            next = current.prevInLane;
            current.advance(dt, 0);
            current = next;
        }
        current = heads[5][0];
        while (current != null) {
            next = current.nextInLane;
            current.advance(dt, 0);
            current = next;
        }
        current = heads[6][0];
        while (current != null) {
            next = current.nextInLane;
            current.advance(dt, 0);
            current = next;
        }
    }

    public static void paint(Graphics g) {
        Unit current = head;
        while (current != null) {
            if (current.active) {
                current.draw(g);
            }
            current = current.nextDrawn;
        }

        // Health bars go over every sprite in the draw list, first for group 1 from bucket 0, then
        // for enemies in each column.
        current = tails[TYPE_ENEMY_FREE][0];
        while (current != null) {
            current.drawHealth(g);
            current = current.prevInLane;
        }
        int laneCount = SpriteGroups.laneCount;
        for (int bucketIndex = 0; bucketIndex < laneCount; bucketIndex++) {
            current = tails[TYPE_ENEMY][bucketIndex];
            while (current != null) {
                current.drawHealth(g);
                current = current.prevInLane;
            }
        }
        // Intact player-lane tiles and overlays are drawn here, after sprites and health bars, so
        // they cover whatever lies under them.
        GameField.renderRow(g, GameField.TEAM_PLAYER, false);

        for (int bucketIndex = 0; bucketIndex < laneCount; bucketIndex++) {

            current = tails[TYPE_TOWER][bucketIndex];
            while (current != null) {
                // Only towers of type 2 show a bonus timer, drawn last so it stays on top.
                if (current.typeId == 2) {
                    current.drawBonusTimer(g);
                }
                current = current.prevInLane;
            }
        }

    }
}
