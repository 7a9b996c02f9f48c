/*
 * Parses a map resource into an action-to-state table, a group byte per state and per-state data
 * offsets, then runs staged transitions frame by frame. update notices a pending target and calls
 * prepareFocus, which resolves branch states and counts the loading work. advanceMode then walks
 * through cleanup, frame-sliced loading and initialization, and setupState installs the new state.
 * Fixed states get a MapNode built from their record during loading, dynamic states supply an
 * action list, and branch states supply a pair of exit actions. The static target is shared
 * between these steps and applyTarget, while a back-history stack and remembered selections carry
 * over between transitions.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 场景地图控制器。
 * 
 * 负责：
 * 1. 解析地图资源，提取动作目标表、状态分组表与各状态的数据偏移。
 * 2. 驱动分阶段的状态切换过程（清理→分帧加载→初始化）。
 * 3. 管理各固定状态菜单节点 MapNode 的生命周期。
 * 4. 把按键与触屏事件交给当前菜单节点及宿主处理。
 */
public final class MapScene {

	// ================================================================ 字段声明

	/** 场景宿主，负责菜单的构建、绘制与事件处理 */
	private GameScreen host;

	/** 当前地图资源的原始字节数据 */
	private byte[] data;

	/** 动作 ID 到目标状态的映射表 (targets[action] → state) */
	private short[] targets;
	/** 各状态数据在 data 中的偏移 */
	private short[] dataOffsets;

	/** 各状态所属的资源组，-1 表示不属于任何组 */
	private byte[] states;

	/** 当前状态，-1 表示尚无状态 */
	private int cursor = -1;

	/** 待切换的目标状态，-1 表示没有待切换的状态 */
	public static int target = -1;

	/** 当前固定状态的菜单节点 */
	private MapNode handler;

	// ================================================================ 状态图

	/** 当前动态状态的动作列表 (动作 -2 取其首项) */
	private int[] children;
	/** 当前分支状态的两个出口动作 [条件成立, 条件不成立] */
	private int[] links;

	/** 已加载的固定状态菜单节点 */
	private MapNode[] nodes;
	/** 固定状态的跳转表，(按键值, 动作) 成对存放 */
	private short[][] transitions;
	/** 各动态状态的动作列表 */
	private int[][] choices;
	/** 各分支状态的出口动作对 */
	private int[][] extras;
	/** 状态区段：固定 [0, rootCount)，动态 [dynamicBase, endBase)，分支 [endBase, endBase + extraCount) */
	private int rootCount, dynamicBase, dynamicCount, endBase, extraCount;

	/** 是否为前进切换 (新状态从首项开始选中) */
	private boolean jumping;
	/** 离开当前状态时是否压入返回历史 */
	private boolean flagged;
	/** 返回历史栈 */
	private short[] history;
	/**
	 * Number of live entries in history; the entry at historySize - 1 is what action -3 returns
	 * to.
	 */
	private int historySize;

	// ================================================================ 切换流程

	private static final int STEP_IDLE     = 0;      // 空闲，没有切换进行
	/**
	 * advanceMode moves through stages by incrementing the value, so these constants must stay
	 * consecutive and in this order.
	 */
	private static final int STEP_CLEANUP  = 1;      // 清理旧状态
	private static final int STEP_PREPARE  = 2;      // 准备加载
	private static final int STEP_LOADING  = 3;      // 分帧加载资源与菜单节点
	private static final int STEP_INIT     = 4;      // 初始化目标状态
	private static final int STEP_STABLE   = 5;      // 收尾，回到空闲
	
	/** 加载进度：总步数、切换阶段、当前步、进度条中预加载所占比例、资源组步数、宿主选项步数 */
	private int stepCount, mode, stepIndex, barLength, preCount, postCount;
	/** 是否处于额外资源的预加载阶段 */
	private boolean preloading;
	/** 本次切换需要加载的固定状态 */
	private short[] candidates;
	/** 各固定状态记住的选中项 */
	private byte[] levels;
	/** 已加载的资源组 */
	private boolean[] visited;
	/** 加载完成后的停留计时 */
	private boolean timerActive; private long timerStart;

	// ================================================================ 场景构建

	/** 加载期间共享的图片与精灵缓存 */
	private static Hashtable imageCache;
	/** 解析分支状态时暂存的当前状态；最近一次切换的目标 */
	private int savedCursor, lastIndex;
	/** 需要重新加载全部固定状态 */
	private boolean backRequested;
	/**
	 * Shared zero-length list given to dynamic states whose action count is 0, so their choices
	 * entry is never null.
	 */
	private static final int[] EMPTY = {};

	// ================================================================ 构造

	public MapScene(int resourceId, GameScreen screen) {
		// A read failure is swallowed, leaving any table not reached yet as null or zero.
		try { load(resourceId, screen); }
		catch (IOException e) { }
	}

	// ================================================================ 输入调度接口

	/**
	 * 每帧调用一次，传入经过的毫秒数。
	 *
	 * 1. 切换进行中：推进加载流程；在加载阶段分帧加载资源，每帧最多约 50 毫秒。
	 * 2. 空闲且有待切换目标：开始切换。
	 * 3. 否则依次更新宿主与当前菜单节点，并按其结果执行动作：
	 *    - result[0]==1：执行动作 {@code result[1]}。
	 *    - result[0]==0：按跳转表查找 {@code result[1]} 对应的动作，找不到时视情况返回上一状态。
	 */
	public final void update(int elapsed) {
		// Any stage other than idle means a transition is running; stages other than loading fall
		// through to the normal host and node update below.
		if (mode != STEP_IDLE) {
			Engine.update();
			if (mode == STEP_LOADING) {
				MapScene self = this;
				// All planned steps are done. If loader bundles are pending, they become a second
				// pass; otherwise progress holds at 100 for 150 ms before advancing to init.
				if (self.stepIndex >= self.stepCount) {
					int bundles;
					// The preloading flag makes the pending bundles get picked up only once; after
					// they load, the next pass reaches the timer branch.
					if (!self.preloading && (bundles = Loader.pendingCount()) > 0) {
						self.stepIndex = 0; self.stepCount = bundles;
						self.preloading = true;
					} else {
						long now = System.currentTimeMillis();
						if (!self.timerActive) { self.timerActive = true; self.timerStart = now; }
						boolean done = ((int)(now - self.timerStart)) >= 150;
						if (done) self.timerActive = false;
						if (done) self.advanceMode();
					}
					return;
				}
				// Work is sliced: steps run until all are done or 50 ms of this frame's slice have
				// passed, and the do-while always runs at least one step per frame.
				long start = System.currentTimeMillis();
				do {
					if (self.preloading) {
						Loader.loadNext();
					} else if (self.stepIndex < self.preCount) {
						self.host.setupMenu(self.states[target], self.stepIndex);
					} else if (self.stepIndex < self.preCount + self.postCount) {
						self.host.handleOption(target, self.stepIndex - self.preCount);
					} else {
						// ── 加载单个候选状态 ──
						short id = self.candidates[self.stepIndex - self.preCount - self.postCount];
						// A read failure abandons only this candidate, leaving its node null; the
						// step counter still advances.
						try {
							// (1) 创建图片缓存
							if (imageCache == null) imageCache = new Hashtable();

							// (2) 获取状态原始数据
							short off = self.dataOffsets[id];
							// The stream starts at this state's record; offsets are read as signed
							// shorts, so records are expected to begin below byte 32768.
							DataInputStream ds = new DataInputStream(
									new ByteArrayInputStream(self.data, off, self.data.length - off));

							// (3) 读取状态参数
							int count = ds.read();
							Vector transVec = new Vector();
							// Single-element holders act as out-parameters for readMedia, which
							// clears and refills them on each call.
							Image[][] mr = new Image[1][];
							Animation[] mrA = new Animation[1];

							// 读取面板参数
							int fx = ds.read();
							int fy = ds.read();
							MapNode h = new MapNode();
							h.stateId = id;

							// (4) 通知宿主开始构建此状态
							self.host.updateMenu(id, h, 0);
							self.host.setLayout(h, fx, count, fy);

							// 读取附加参数
							int ap = ds.read();
							self.host.setType(h, ap);

							// 读取标题文本
							int si = ds.readInt();
							String def = self.host.getMessage(id, si, -1);

							// 读取标题图标
							readMedia(ds, 1, mr, mrA);
							// Only the first image of the title's single media reference is kept,
							// and an animation takes priority when both exist.
							Image icon = mr[0] == null ? null : mr[0][0];
							Animation iconA = mrA[0];

							// 读取标题图标标志
							int iconFlag = ds.read();

							// 绘制标题
							if (def != null || iconA != null || icon != null) {
								if (iconA != null)
									self.host.setTitle(h, def, iconA, iconFlag);
								else
									self.host.setTitle(h, def, icon, iconFlag);
							}

							// 读取左右软键的命令及其目标动作
							byte d0 = ds.readByte();
							int viaUp = ds.read();
							if (viaUp != 255) {
								transVec.addElement(new Integer(d0));
								transVec.addElement(new Integer(viaUp));
							}
							self.host.setSoftkey(h, d0, 0);

							byte d1 = ds.readByte();
							int viaDown = ds.read();
							if (viaDown != 255) {
								transVec.addElement(new Integer(d1));
								transVec.addElement(new Integer(viaDown));
							}
							self.host.setSoftkey(h, d1, 1);

							// (5) 读取所有选项数据
							for (int i = 0; i < count; i++) {
								// Option types 0, 1 and 4 build items, types 2 and 3 are skipped,
								// and any other type reads nothing further.
								int type = ds.read();
								switch (type) {
								case 0: { // 普通选项
									int ti = ds.readInt();
									String t = self.host.getMessage(id, ti, i);
									// 状态 0 的第 7、8 项使用固定文案
									if (id == 0) {
										if (i == 7) {
											t = "精彩游戏推荐";
										}
										if (i == 8) {
											t = "QQ游戏中心";
										}
									}
									readMedia(ds, 3, mr, mrA);
									Image[] ic = mr[0];
									Animation da = mrA[0];
									int viaVal = readOptionalByte(ds);
									// The record is consumed even when the message lookup returns
									// null, so later options stay aligned; only the item is left
									// out.
									if (t != null) self.host.addItem(id, h, i, type, t, da, ic, viaVal);
									break;
								}
								case 1: { // 多值选项
									int ti = ds.readInt();
									String t = self.host.getMessage(id, ti, i);
									// A multi-value option carries 4 media for itself, then n
									// message ids and n media for its values, then an optional
									// action byte.
									readMedia(ds, 4, mr, mrA);
									Image[] ic = mr[0];
									Animation da = mrA[0];
									int n = ds.read();
									String[] strs = new String[n];
									for (int j = 0; j < n; j++) {
										int si2 = ds.readInt();
										strs[j] = self.host.getMessage(id, si2, i);
									}
									readMedia(ds, n, mr, mrA);
									Image[] imgs = mr[0];
									Animation sa = mrA[0];
									int viaVal = readOptionalByte(ds);
									self.host.addChoice(id, h, i, t, da, ic, strs, sa, imgs, viaVal);
									break;
								}
								case 2: {
									// Fixed-size records of types 2 and 3 are skipped whole to
									// keep the stream aligned for the next option.
									ds.skip(27);
									break;
								}
								case 3: {
									ds.skip(26);
									break;
								}
								case 4: {
									int ti = ds.readInt();
									String t = self.host.getMessage(id, ti, i);
									readMedia(ds, 1, mr, mrA);
									Image[] ic = mr[0];
									Animation da = mrA[0];
									// Type 4 is added as a type-1 item with no action (-1).
									self.host.addItem(id, h, i, 1, t, da, ic, -1);
									break;
								}
								}
							}

							self.host.updateMenu(id, h, 1);
							self.host.placePanel(h);

							// Init for first use
							h.setSelection(0);
							self.nodes[id] = h;
							// A state without soft-key actions keeps a null table, which update
							// treats as no match.
							if (transVec.size() > 0) {
								short[] triples = new short[transVec.size()];
								for (int j = 0; j < transVec.size(); j++)
									triples[j] = ((Integer)transVec.elementAt(j)).shortValue();
								self.transitions[id] = triples;
							}
						} catch (IOException e) { }
					}
					self.stepIndex++;
				} while (self.stepIndex < self.stepCount &&
						 (int)(System.currentTimeMillis() - start) < 50);
				return;
			}
		} else if (target != -1) {
			// Idle with a pending target: resolve it and start the transition this frame.
			Engine.update();
			prepareFocus();
			return;
		}

		// the host's own update for this frame
		applyTarget(host.update(cursor, elapsed));

		if (handler != null) {
			int[] acts = handler.update(elapsed);
			// The selection is saved every frame, so returning to this state can restore it.
			levels[cursor] = (byte) handler.getSelection();

			if (acts != null) {
				// A result of kind 1 names an action directly, while kind 0 is a key looked up in
				// the state's transition pairs.
				if (acts[0] == 1) {
					applyTarget(acts[1]);
					return;
				} else if (acts[0] == 0) {
					boolean found = false;
					short[] tri = transitions[cursor];
					if (tri != null)
						for (int k = 0; k < tri.length; ) {
							short keyVal = tri[k++];
							short tgtVal = tri[k++];
							if (keyVal == acts[1]) { applyTarget(tgtVal); found = true; }
						}
					// A key with no matching pair whose resource kind is 2 acts as back, popping
					// history through action -3.
					if (!found && acts[1] != -1 && Resources.getKind(acts[1]) == 2)
						applyTarget(-3);
				}
			}
		}
	}

	/** 绘制当前状态；切换中则绘制加载进度 */
	public final void paint(Graphics g) {
		if (isTransitioning()) {
			host.drawProgress(g, getProgress());
			return;
		}
		host.paintState(cursor, g);
		if (handler != null)
			host.paintWithPanel(cursor, g, handler);
	}

	/** 处理按键事件：按键码与事件类型 */
	public final void keyEvent(int key, int type) {
		// Input is dropped while a transition is running; the node sees the key before the host.
		if (mode != STEP_STABLE && mode != STEP_IDLE) return;
		if (handler != null) handler.keyEvent(key, type);
		if (host != null) host.keyEvent(cursor, key, type);
	}

	private boolean isTransitioning() {
		// Prepare, loading and init count as transitioning; cleanup and stable do not.
		return mode >= STEP_PREPARE && mode <= STEP_INIT;
	}

	/** 重置当前菜单节点与宿主的选择 */
	public final void refresh() {
		// Skipped during transitions, when the handler may be released or being replaced.
		if (!isTransitioning()) {
			if (handler != null) handler.invalidate();
			host.resetSelection();
		}
	}

	/** 通知宿主退出 */
	public final void release() { host.requestExit(); }


	// ================================================================
	// 二进制文件解析加载
	// ================================================================

	/** 载入地图资源并解析状态表 */
	private void load(int mapId, GameScreen display) throws IOException {
		this.host = display;
		data = Resources.loadData(mapId);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

		// The header starts with the action count; the byte after it is read and discarded.
		int totalEntries = in.read(); in.read();

		// Read the action -> state table
		targets = new short[totalEntries];
		for (int i = 0; i < totalEntries; i++) targets[i] = in.readShort();

		// The next byte gives the number of resource groups, one visited flag each.
		visited = new boolean[in.read()];

		// 读取固定、动态、分支三类状态的数量
		int count1 = in.read(), count2 = in.read(), count3 = in.read();
		// State ids are laid out fixed, then dynamic, then branch. Example: counts 10, 4 and 3
		// give fixed 0–9, dynamic 10–13 and branch 14–16.
		rootCount = count1; dynamicBase = count1; dynamicCount = count2; endBase = count1 + count2;
		extraCount = count3;
		int entryCount = count1 + count2 + count3;
		states = new byte[entryCount];
		for (int i = 0; i < entryCount; i++) states[i] = in.readByte();

		dataOffsets = new short[entryCount];
		for (int i = 0; i < entryCount; i++) dataOffsets[i] = in.readShort();

		// The initial target comes from the header, so the first update starts a transition into
		// it.
		target = in.read();
		nodes = new MapNode[count1];
		transitions = new short[rootCount][];
		choices = new int[dynamicCount][];
		extras = new int[extraCount][];
		levels = new byte[rootCount];

		// Dynamic action lists and branch exit pairs are parsed here; only fixed states wait for
		// frame-sliced loading.
		int idx = dynamicBase;
		for (int i=0; i < dynamicCount; i++) { loadChoices(idx); idx++; }
		for (int i=0; i < extraCount; i++) {
			int j = idx;
			int offs = dataOffsets[rootCount + dynamicCount + (j - endBase)];
			DataInputStream p = new DataInputStream(new ByteArrayInputStream(data, offs, data.length - offs));
			// Each exit is a byte where 255 becomes -1, meaning no action.
			int[] walk = new int[2]; walk[0] = readOptionalByte(p); walk[1] = readOptionalByte(p);
			extras[j - endBase] = walk;
			idx++;
		}

		// History is sized to the state count.
		history = new short[entryCount];
		historySize = 0;
		flagged = false;
	}

	// ================================================================
	// 状态切换
	// ================================================================

	/** 从当前阶段起依次执行切换阶段，直到需要分帧加载或切换完成。 */
	private void advanceMode() {
		int cur = mode;
		while (true) {
			switch (cur) {
			// Cleanup only runs once a state exists; on the first transition cursor is -1 and
			// nothing is released.
			case STEP_CLEANUP: { if (cursor != -1) {
					// A back request releases every fixed node and the image cache, so each fixed
					// state is rebuilt.
					if (backRequested) {
						backRequested = false;
						int i = rootCount;
						while (--i >= 0) releaseNode(i);
						MapScene.imageCache = null;
						handler = null;
					}
					byte t1 = states[MapScene.target];
					byte ac = cursor != -1 ? states[cursor] : -1;
					if (ac != -1) {
						// When leaving one group for another that the host does not allow
						// alongside it, each visited group other than the target's is cleaned up
						// and its fixed nodes are released.
						if (ac != t1 && !host.isAllowed(ac, t1)) {
							for (int j = visited.length; --j >= 0;) {
								if (visited[j] && j != t1) {
									host.cleanup(j);
									for (int k = states.length; --k >= 0;) {
										if (states[k] == j && isFixed(k))
											releaseNode(k);
									}
									visited[j] = false;
								}
							}
						}
					} else if (isFixed(cursor)) releaseNode(cursor);

					handler = null; children = null; links = null;
					Resources.freeMemory();
				}
				break; }
			case STEP_INIT: { setupState(); break; }
			case STEP_STABLE: mode = 0; return;
			}
			// Stages without a case do nothing. The loop stops at loading only when there is work;
			// with stepCount 0 it runs through init and stable and returns to idle within one
			// call.
			cur++;
			if (cur == STEP_LOADING && stepCount > 0) break;
		}
		// 进入分帧加载阶段
		host.setPaused(true); stepIndex = 0; preloading = false;
		Resources.freeMemory();
		mode = cur;
	}

	/** 开始切换到 target：先解析分支状态，再计算需要加载的内容 */
	private void prepareFocus() {
		// cursor is set to each branch in turn so that applyTarget sees it; loadLinks clears
		// flagged, so branches are never pushed onto history.
		savedCursor=cursor;
		// 分支状态按宿主条件直接转向其出口动作
		while (target >= dynamicBase + dynamicCount && target < dynamicBase + dynamicCount + extraCount) {
			cursor=target; loadLinks(target);
			if (host.hasFeature(target)) applyTarget(links[0]);
			else applyTarget(links[1]);
		}
		cursor = savedCursor; lastIndex = target;

		// 资源组变化时需要加载该组资源及组内尚未加载的固定状态
		preCount = 0;
		byte t1 = states[target];
		byte ca = -1;
		// After a back request the current group counts as none, so the target's whole group is
		// reloaded.
		if (!backRequested && cursor != -1) {
			ca = states[cursor];
		}
		if (t1 != -1 && t1 != ca) {
			if (!host.isAllowed(t1, ca))
				preCount = host.getMenuValue(t1);
			Vector buf = new Vector();
			for (int i=0; i<states.length; i++) {
				// The candidates are fixed states of the target group that are not loaded yet (or
				// all of them after a back request) and that the host accepts.
				if (states[i]==t1 && isFixed(i) && (nodes[i]==null || backRequested) && host.allowsKey(i))
					buf.addElement(new Short((short)i));
			}
			candidates = new short[buf.size()];
			for (int j=0; j < candidates.length; j++) candidates[j]=((Short)buf.elementAt(j)).shortValue();
		} else {
			// Without a group change only the target itself may need building.
			if (isFixed(target) && (nodes[target]==null || backRequested)) candidates = new short[]{(short)target};
			else candidates = new short[0];
		}
		postCount = host.getMenuMax(target);
		// getProgress gives planned steps the first 25 percent of the bar and any preload pass the
		// remaining 75.
		stepCount = preCount + postCount + candidates.length; barLength = 75;
		advanceMode();
	}

	/** 把 target 设为当前状态并初始化它 */
	private void setupState() {
		int t1 = states[target]; if (t1 != -1) visited[t1]=true;
		imageCache = null; host.setPaused(false);
		// Clearing target here stops update from starting the same transition again.
		final int prevCur = cursor; cursor = target; target=-1;

		// 若新状态已在返回历史中，则把历史截断到该处
		for (int i=historySize; --i >= 0;) {
			if (history[i]==cursor) { historySize = i; break; }
		}

		if (isFixed(cursor)) {
			handler = nodes[cursor];
			// A forward switch starts on the first item; otherwise the byte-stored selection is
			// restored as 0–255.
			if (jumping) handler.setSelection(0);
			else handler.setSelection(levels[cursor] & 0xFF);
			host.updateMenu(cursor, handler, 2); handler.prepare();
			host.updateMenu(cursor, handler, 3); flagged = host.isActionable(cursor);
		} else if (cursor >= dynamicBase && cursor < dynamicBase + dynamicCount) {
			children = choices[cursor - dynamicBase]; flagged = host.isActionable(cursor);
		} else { loadLinks(cursor); }
		host.onStateChanged(prevCur, cursor, handler);
	}

	/** 是否为固定状态（带菜单节点） */
	private boolean isFixed(int i) { return i < rootCount; }

	/** 取出分支状态的出口动作对 */
	private void loadLinks(int idx) { links = extras[idx - endBase]; flagged = false; }

	/** 读取 count 个媒体引用；含动画类型时生成动画，否则生成图片数组 */
	private static void readMedia(DataInputStream in, int count, Image[][] outImgs, Animation[] outAnim) throws IOException {
		// Both outputs are cleared first, so callers never see a previous call's media.
		outImgs[0] = null; outAnim[0] = null;
		int[] ids = new int[count]; byte[] types = new byte[count];
		boolean hasAnim = false; boolean hasAny = false;
		for (int i = 0; i < count; i++) {
			ids[i] = in.readInt(); types[i] = in.readByte();
			// Media types 2 and 3 make the whole group an animation of sprites.
			if (types[i] == 2 || types[i] == 3) hasAnim = true;
			if (ids[i] != -1) hasAny = true;
		} if (!hasAny) return;
		if (hasAnim) {
			Sprite[] frames = new Sprite[count];
			for (int i = 0; i < count; i++) {
				// One reserved id is replaced by the host's language code before lookup.
				int rId = ids[i]; if (rId == 131083) rId = GameScreen.getLanguageCode();
				// Sprites and images share one cache keyed by id, and loading fills it on demand.
				Integer fk = new Integer(rId); Sprite sp = (Sprite)imageCache.get(fk);
				if (sp == null) { sp = Loader.loadSprite(rId); imageCache.put(fk, sp); } frames[i] = sp;
			} outAnim[0] = new Animation(frames, true);
		} else {
			outImgs[0] = new Image[count];
			for (int i = 0; i < count; i++) {
				int rId = ids[i]; Integer ik = new Integer(rId); Image img = (Image)imageCache.get(ik);
				if (img == null) {
					// Types other than 0 and 1 leave the image null and uncached.
					if (types[i]==0) img = Resources.loadImage(rId);
					else if (types[i]==1) img = Loader.loadImage(rId);
					if (img != null) imageCache.put(ik, img);
				} outImgs[0][i] = img;
			}
		}
	}

	/** 读取动态状态的动作列表 */
	private void loadChoices(int relIdx) throws IOException {
		int[] acts = EMPTY; int idx = relIdx;
		int offs = dataOffsets[rootCount + (idx - dynamicBase)];
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offs, data.length - offs));
		// A length of 0, or -1 at end of data, keeps the shared empty list.
		int len = in.read(); if (len > 0) { acts = new int[len]; for (int i = 0; i < acts.length; i++) acts[i] = readOptionalByte(in); }
		choices[idx - dynamicBase] = acts;
	}

	private static int readOptionalByte(DataInputStream in) throws IOException {
		// 255 maps to -1, meaning none, and end of stream also yields -1.
		int b = in.read(); return b == 0xFF ? -1 : b;
	}

	/** 执行动作：-2 取动态状态首项，-3 返回上一状态，非负值切换到其目标状态 */
	private void applyTarget(int action) {
		short prev = -1;
		if (historySize > 0) prev = history[historySize - 1];
		if (action != -1) {
			if (action == -2) {
				// Action -2 follows the first entry of the current dynamic list and does nothing
				// without one.
				if (children != null && children.length > 0) applyTarget(children[0]);
				return;
			}
			if (action == -3) {
				// Action -3 targets the top history entry and pops it; with empty history the
				// target becomes -1, so nothing happens.
				jumping = false; target = prev; if (historySize > 0) historySize--;
				return;
			} if (action < 0) return;
			short scTarget = targets[action]; boolean wait = true;

			// 特殊菜单项直接执行，不切换状态
			if (scTarget == 27 && action == 40) {
				GameState.pageOpen = true;
				GameState.overlayMode = 2;
				GameState.purchaseHandler.resetRecommend();
				GameState.resetKeyRegisters();
				System.out.println("菜单1111111111");
				wait = false;
			} else if (scTarget == 26 && action == 41) {
				DCWars.openUrl(DCWars.getInstance().getAppProperty("QQGameUrl"));
				System.out.println("菜单2222222222");
				wait = false;
			} else if (scTarget == 6 && action == 34) {
				GameState.pageOpen = true;
				GameState.overlayMode = 2;
				GameState.purchaseHandler.resetRecommend();
				GameState.exitAfterRecommend = true;
				GameState.resetKeyRegisters();
				wait = false;
			}
			
			
			else if (scTarget == -1 || targets[action] == -1) { wait = false; }

			if (wait) {
				jumping = true; target = scTarget;
				// The current selection is stored so a later return can restore it.
				if (isFixed(cursor)) levels[cursor] = (byte)handler.getSelection();
				// Going to the state on top of history counts as going back, so the entry is
				// popped instead of pushing the current state.
				if (prev == scTarget) { jumping = false; historySize--; }
				else if (flagged) history[historySize++] = (short)cursor;
			}
			// Actions 27 and 21 force a full rebuild. With nothing pending, the current state
			// becomes the target; a running transition restarts from cleanup.
			if (action == 27 || action == 21) {
				backRequested = true;
				if (MapScene.target == -1) MapScene.target = cursor;
				if (mode != 0) { mode = STEP_CLEANUP; prepareFocus(); }
			}
			// The host is told of every action other than -1, -2, -3 and other negatives, whether
			// or not the state changes.
			host.onCommand(action);
		}
	}

	/**
	 * The node is released before its slot is cleared, so a later load can rebuild it.
	 */
	private void releaseNode(int i) { if (nodes[i] != null) { nodes[i].release(); nodes[i]=null; } }

	/** 加载进度百分比，不在加载阶段时为 -1 */
	public final int getProgress() {
		// Example with barLength 75: planned step 3 of 6 gives 3 × 25 / 6 = 12, and preload step 2
		// of 4 gives 25 + 2 × 75 / 4 = 62.
		int pct = -1;
		if (mode == STEP_LOADING) {
			if (timerActive) pct = 100;
			else { int bw = 100-barLength;
				if (preloading) pct = bw + (stepIndex * barLength / stepCount);
				else pct = stepIndex * bw / stepCount;
			}
		} return pct;
	}
}
