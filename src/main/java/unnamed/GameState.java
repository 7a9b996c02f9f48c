/*
 * Holds the game's global state for paid features, along with the shared drawing and text-fitting
 * helpers that depend on it. loadResources loads the splash, map and title images, restores the
 * purchase flags and per-product SMS counters from a record store, and creates the shared instance
 * and the DialogPage purchase handler. A purchase runs through selectedProduct in order:
 * promptPurchase stores the id and shows a priced message if the item is not yet owned,
 * startPayment sends the matching request through DialogPage.smsSender, and markPurchased or one
 * of the clearPendingPrompt methods then acts on that same id. The splash, background and text
 * helpers all use the font chosen in the static initializer.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameState {
   public static boolean exitAfterRecommend = false;
   public static int offerType = 0;
   public static int offerChoice = 0;
   public static boolean debugFlagD = false;
   /**
    * Number of messages product 0 needs; promptPurchase shows the remaining count as smsRequired0
    * minus smsSentGame, so with one sent it shows 1.
    */
   public static int smsRequired0 = 2;
   public static int levelF = 1;
   public static int levelG = 1;
   public static int levelH = 1;
   public static int levelI = 1;
   /**
    * Message count product 7 needs; the remaining count shown is this minus smsSentBundle.
    */
   public static int smsRequired7 = 2;
   public static int levelK = 1;
   /**
    * Ownership flags for products 0, 2, 3, 4, 5, 7 and 8, persisted as bytes 0 to 6 of the saved
    * record.
    */
   public static boolean purchasedGame = false;
   public static boolean purchasedMissile = false;
   public static boolean purchasedBank = false;
   public static boolean purchasedSkill = false;
   private static boolean purchasedCoins = false;
   public static boolean purchasedBundle = false;
   public static boolean purchasedProduction = false;
   public static boolean registered = false;
   private static boolean coinPackBought = false;
   /**
    * Cleared per selectedProduct by clearPendingPrompt and clearPendingPromptAndStats; nothing
    * here sets them.
    */
   public static boolean promptPendingGame = false;
   public static boolean promptPendingMissile = false;
   public static boolean promptPendingBank = false;
   public static boolean promptPendingSkill = false;
   public static boolean promptPendingCoins = false;
   public static boolean promptPendingBundle = false;
   public static boolean promptPendingProduction = false;
   /**
    * Per-product sent-message counters, saved as single bytes 7 to 13, so a value above 127 reads
    * back negative after a save and load.
    */
   public static int smsSentGame;
   public static int smsSentMissile;
   public static int smsSentBank;
   public static int smsSentSkill;
   public static int smsSentCoins;
   public static int smsSentBundle;
   public static int smsSentProduction;
   public static boolean menuActive = false;
   public static final int screenWidth = Resources.getWidth();
   public static final int screenHeight = Resources.getHeight();
   /**
    * A 128-pixel-wide screen selects the smaller set of layout constants on the next three lines.
    */
   private static boolean smallScreen = screenWidth == 128;
   private static int layoutTop = smallScreen ? 52 : 77;
   private static int layoutHeight = smallScreen ? 79 : 116;
   private static int layoutY = smallScreen ? 37 : 54;
   private static int rowHeight;
   private static int layoutBottomY;
   /**
    * Splash state machine shared by both splash methods: 0 start, 10 arm timer, 1 count down, 20
    * hand over, 2 count frames, and -100 finished.
    */
   private static int splashState;
   private static int splashTimer;
   /**
    * Frame counter for state 2; only drawQqSplash resets it to 0, which is the value
    * drawLogoSplash then starts counting from.
    */
   private static int splashFrames;
   public static Font font;
   private static int fontLineHeight;
   public static Image logoQqImage;
   public static Image logoCoolImage;
   public static Image titleImage;
   private static Image mapImage;
   public static boolean musicOn;
   public static boolean sfxOn;
   public static boolean cheatEnabled;
   public static boolean pageOpen;
   public static int overlayMode;
   public static int keyRegister1;
   public static int keyRegister2;
   public static int keyRegister3;
   public static int keyRegister4;
   public static int keyRegister5;
   /**
    * Top edge for bottom-bar text, 20 pixels above the screen bottom (18 plus 2).
    */
   private static int bottomTextY;
   public static int recommendIndex;
   public static String recommendTitle;
   public static String recommendText;
   public static String recommendUrl;
   public static String titleMingxing;
   public static String titleXiyou;
   public static String titleDorami;
   public static String titleTowerBlocks;
   public static String titleGreedySnake;
   public static String descriptionMingxing;
   public static String urlMingxing;
   public static String descriptionXiyou;
   public static String urlXiyou;
   public static String descriptionDorami;
   public static String urlDorami;
   public static String descriptionTowerBlocks;
   public static String urlTowerBlocks;
   public static String descriptionGreedySnake;
   public static String urlGreedySnake;
   /**
    * -1 means no product; ids 0, 2, 3, 4, 5, 7, 8 and 22 are handled by the purchase methods, and
    * any other value does nothing.
    */
   public static int selectedProduct;
   public static GameState sharedInstance;
   public static DialogPage purchaseHandler;

   static {
      // Splits the space below layoutTop into three rows; for a 176x208 screen this gives (208 -
      // 77 - 64) / 3 = 22, so layoutBottomY = 77 + 44 = 121.
      rowHeight = (screenHeight - layoutTop - (smallScreen ? 50 : 64)) / 3;
      layoutBottomY = layoutTop + (rowHeight << 1);
      splashFrames = 0;
      // Heights of the system plain font at small (8), medium (0) and large (16) size, in that
      // order.
      int[] fontSizes = new int[3];
      fontSizes[0] = Font.getFont(0, 0, 8).getHeight();
      fontSizes[1] = Font.getFont(0, 0, 0).getHeight();
      fontSizes[2] = Font.getFont(0, 0, 16).getHeight();
      int size = 18;
      int best = -1;
      int bestDelta = 100;

      // pick the font size whose height is closest to 18 pixels
      for(int i = 0; i < 3; ++i) {
         // A strict less-than keeps the earlier size on a tie; with heights 12, 16 and 20 the
         // deltas are 6, 2 and 2, so medium wins.
         if (Math.abs(fontSizes[i] - size) < bestDelta) {
            best = i;
            bestDelta = Math.abs(fontSizes[i] - size);
         }
      }

      // Maps the winning index back to its MIDP size constant.
      font = Font.getFont(0, 0, best == 0 ? 8 : (best == 1 ? 0 : 16));
      // Adds two pixels of spacing; drawBackground also uses this as the height of its top and
      // bottom bars.
      fontLineHeight = font.getHeight() + 2;
      logoQqImage = null;
      logoCoolImage = null;
      titleImage = null;
      mapImage = null;
      musicOn = true;
      sfxOn = true;
      cheatEnabled = false;
      pageOpen = false;
      overlayMode = 0;
      keyRegister1 = 268435455;
      keyRegister2 = 268435455;
      keyRegister3 = 268435455;
      keyRegister4 = 268435455;
      keyRegister5 = 268435455;
      recommendIndex = 1;
      bottomTextY = screenHeight - 18 - 2;
      titleMingxing = "明星斗地主2010";
      titleXiyou = "西游伏魔录2牛魔王";
      titleDorami = "哆啦A梦-大雄的恐龙";
      titleTowerBlocks = "超级金字塔方块";
      titleGreedySnake = "疯狂贪食蛇2010";
      descriptionMingxing = "渴望同明星面对面？祈祷与大腕激战一场斗地主吗？免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！";
      urlMingxing = "";
      descriptionXiyou = "无限连斩、强力必杀、天罡火、照妖镜、金刚咒…西游街机经典不容错过！免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！";
      urlXiyou = "";
      descriptionDorami = "快来踏上哆啦A梦和大雄的恐龙探秘旅程吧！免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！";
      urlDorami = "";
      descriptionTowerBlocks = "国际顶尖开发商（示例工作室）经典大作！化身传奇法老引领臣民营建神迹金字塔！免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！";
      urlTowerBlocks = "";
      descriptionGreedySnake = "经典游戏贪吃蛇革命进化版震撼来临！重温儿时回忆，体验创新玩法。免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！";
      urlGreedySnake = "";
      selectedProduct = -1;
   }

   /**
    * Reads record 1 as a 16-byte layout: bytes 0 to 6 hold the flags, 7 to 13 the counters, 14
    * registered and 15 coinPackBought. A RecordStoreException is printed and leaves the static
    * defaults in place.
    */
   private static void loadPurchaseState() {
      try {
         byte[] data = new byte[16];
         RecordStore rs = RecordStore.openRecordStore("BubblePopperDeluxe_reg", true);
         // On first run the store is created empty, so every field keeps its initial value.
         if (rs.getNumRecords() > 0) {
            data = rs.getRecord(1);
            purchasedGame = data[0] != 0;
            purchasedMissile = data[1] != 0;
            purchasedBank = data[2] != 0;
            purchasedSkill = data[3] != 0;
            purchasedCoins = data[4] != 0;
            purchasedBundle = data[5] != 0;
            purchasedProduction = data[6] != 0;
            registered = data[14] != 0;
            coinPackBought = data[15] != 0;
            smsSentGame = data[7];
            smsSentMissile = data[8];
            smsSentBank = data[9];
            smsSentSkill = data[10];
            smsSentCoins = data[11];
            smsSentBundle = data[12];
            smsSentProduction = data[13];
         } else {
            data[0] = 0;
            data[1] = 0;
            data[2] = 0;
            data[3] = 0;
            data[4] = 0;
            data[5] = 0;
            data[6] = 0;
            data[7] = 0;
            data[8] = 0;
            data[9] = 0;
            data[10] = 0;
            data[11] = 0;
            data[12] = 0;
            data[13] = 0;
         }

         rs.closeRecordStore();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }

   }

   /**
    * Centres the map image with anchor 3 (HCENTER|VCENTER); without it, fills yellow with black
    * bars of fontLineHeight at the top and bottom.
    */
   public static void drawBackground(Graphics g) {
      if (mapImage != null) {
         g.drawImage(mapImage, screenWidth / 2, screenHeight / 2, 3);
      } else {
         g.setColor(255, 255, 0);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.setColor(0);
         g.fillRect(0, 0, screenWidth, fontLineHeight);
         g.fillRect(0, screenHeight - fontLineHeight, screenWidth, fontLineHeight);
      }

   }

   /**
    * Images load only while logoCoolImage is null, and drawLogoSplash nulls it when finished, so a
    * later call loads the images and purchase state again. If an earlier image fails, the images
    * after it stay null and purchase state is not read.
    */
   public static void loadResources() {
      if (logoCoolImage == null) {
         try {
            logoQqImage = Image.createImage("/Logo_QQ.png");
            logoCoolImage = Image.createImage("/Logo_Cool.png");
            mapImage = Image.createImage("/Map.png");
            titleImage = Image.createImage("/title.png");
         } catch (Exception e) {
            System.out.println("LOGO picture is not exist");
         }

         if (logoCoolImage != null) {
            loadPurchaseState();
         }
      }

      // Creates the shared instances once, whether or not the images loaded.
      if (sharedInstance == null) {
         sharedInstance = new GameState();
      }

      if (purchaseHandler == null) {
         purchaseHandler = new DialogPage();
      }

   }

   /**
    * Starting from 0, moves through 10 and then 1, where the timer of 15 runs for 16 frames until
    * it drops below 0, then 20 and 2. State 2 counts splashFrames up to 60 and ends at -100, where
    * further calls only clear the screen to white.
    */
   public static void drawLogoSplash(Graphics g) {
      clearScreen(16777215, g);
      switch(splashState) {
      case 0:
         splashState = 10;
         return;
      case 1:
         g.drawImage(logoCoolImage, screenWidth >> 1, screenHeight >> 1, 3);
         --splashTimer;
         if (splashTimer < 0) {
            splashState = 20;
         }

         return;
      case 2:
         g.drawImage(logoCoolImage, screenWidth >> 1, screenHeight >> 1, 3);
         ++splashFrames;
         if (splashFrames == 60) {
            // Dropping the reference and requesting garbage collection frees the logo's memory
            // once it is no longer shown.
            logoCoolImage = null;
            System.gc();
            splashState = -100;
         }

         return;
      case 10:
         splashTimer = 15;
         splashState = 1;
         return;
      case 20:
         g.drawImage(logoCoolImage, screenWidth >> 1, screenHeight >> 1, 3);
         splashState = 2;
         return;
      default:
      }
   }

   /**
    * Draws the logo on every call. From state 0 it jumps straight to 2, counts 60 frames, then
    * frees the image and resets splashState and splashFrames to 0, ready for drawLogoSplash.
    */
   public static void drawQqSplash(Graphics g) {
      clearScreen(16749312, g);
      g.drawImage(logoQqImage, screenWidth >> 1, screenHeight >> 1, 3);
      switch(splashState) {
      case 0:
         splashState = 2;
         break;
      case 1:
         --splashTimer;
         if (splashTimer < 0) {
            splashState = 20;
         }
         break;
      case 2:
         ++splashFrames;
         if (splashFrames == 60) {
            logoQqImage = null;
            System.gc();
            splashState = 0;
            splashFrames = 0;
         }
         break;
      case 10:
         // The 10, 1 and 20 path is taken only if splashState is set to 10 before this is called.
         splashTimer = 5;
         splashState = 1;
         break;
      case 20:
         splashState = 2;
      }

   }

   // result[0] holds the number of lines, result[1..] the character count of each line
   public static byte[] wrapText(String text, int maxWidth, int charsPerPage) {
      int len = text.length();
      byte[] result = new byte[(len / charsPerPage + 2)];
      int offset = 0;
      int count = charsPerPage;
      int pages = 0;

      while(true) {
         while(len > offset + count) {
            // Measures the candidate line including one more character; for 10 characters,
            // charsPerPage 3 and room for 4, the result is {3, 4, 4, 2}.
            if (font.substringWidth(text, offset, count + 1) > maxWidth) {
               ++pages;
               result[pages] = (byte)count;
               offset += count;
               count = charsPerPage;
            } else {
               ++count;
            }
         }

         // The remaining characters become the last line, even when the whole text fit on one.
         ++pages;
         result[pages] = (byte)(len - offset);
         result[0] = (byte)pages;
         return result;
      }
   }

   /**
    * Also selects the chosen font, so text drawn after a clear uses it.
    */
   private static void clearScreen(int color, Graphics g) {
      g.setColor(color);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setFont(font);
   }

   /**
    * Draws the text four times, offset one pixel left, right, up and down in the outline colour,
    * then once in the fill colour on top.
    */
   public static void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int fillColor, int outlineColor) {
      g.setColor(outlineColor);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.drawString(text, x, y + 1, anchor);
      g.setColor(fillColor);
      g.drawString(text, x, y, anchor);
   }

   /**
    * Anchor 20 (TOP|LEFT) places the text 6 pixels from the left edge on the bottom bar, with a
    * fixed outline colour.
    */
   public static void drawLeftText(String text, int fillColor, int pad, Graphics g) {
      g.setColor(fillColor);
      drawOutlinedString(g, text, 6, bottomTextY, 20, fillColor, 147813);
   }

   /**
    * Anchor 24 (TOP|RIGHT) places the text 6 pixels from the right edge on the bottom bar.
    */
   public static void drawRightText(String text, int fillColor, int pad, Graphics g) {
      g.setColor(fillColor);
      drawOutlinedString(g, text, screenWidth - 6, bottomTextY, 24, fillColor, 147813);
   }

   public static void setSelectedProduct(int id) {
      selectedProduct = id;
   }

   /**
    * Always stores id in selectedProduct, so the later payment and completion calls act on it.
    * Returns true and opens the dialog only when that product is unowned; owned products and ids
    * outside the switch, 22 included, return false.
    */
   public static boolean promptPurchase(int id) {
      selectedProduct = id;
      String title = "";
      String body = "";
      boolean show = false;
      switch(id) {
      case 0:
         show = !purchasedGame;
         if (show) {
            title = "";
            body = "新兵终于可以上战场杀敌啦！只需支付信息费4元，即可开启游戏完整版，还需发送" + (smsRequired0 - smsSentGame) + "条短信，2元/条（不含通信费）。";
         }
         break;
      case 2:
         show = !purchasedMissile;
         if (show) {
            title = "";
            body = "我军危在旦夕，想起死回生，爽快杀敌？只需支付信息费2元，即可无限次使用“绝地轰炸”，全屏杀敌，需发送1条短信，2元/条（不含通信费）。";
         }
         break;
      case 3:
         show = !purchasedBank;
         if (show) {
            title = "";
            body = "银行生钱太慢了，想财源滚滚来吗？只需支付信息费2元，即可获得银行赚钱速度翻倍。需发送1条短信，2元/条（不含通信费）。";
         }
         break;
      case 4:
         show = !purchasedSkill;
         if (show) {
            title = "";
            body = "技能升级太慢了？不用怕，只需支付信息费2元，即可将所有装备属性全部升至顶级，需发送1条短信，2元/条（不含通信费）。";
         }
         break;
      case 5:
         show = !purchasedCoins;
         if (show) {
            title = "";
            body = "钱太少了？没问题，只需支付信息费2元，即可获得9999金币，需发送1条短信，2元/条（不含通信费）。";
         }
         break;
      case 7:
         show = !purchasedBundle;
         if (show) {
            title = "";
            body = "游戏购买大优惠!只需支付信息费4元，即可开启军火库中的所有功能，成为战争之王，还需发送" + (smsRequired7 - smsSentBundle) + "条短信，2元/条（不含通信费）。";
         }
         break;
      case 8:
         show = !purchasedProduction;
         if (show) {
            title = "";
            body = "生产军装太慢了，等到花儿也谢了?只需支付信息费2元，即可获得瞬间恢复冷却时间，极速生产，需发送1条短信，2元/条（不含通信费）。";
         }
      }

      if (show) {
         purchaseHandler.showText(title, body);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Sends the request codes for selectedProduct; -1 and any unlisted id send nothing. Id 22
    * passes DialogPage.voteChoice + 1.
    */
   public static void startPayment() {
      switch(selectedProduct) {
      case 0:
         DialogPage.smsSender.requestPayment(2, "01", "01");
         break;
      case 2:
         DialogPage.smsSender.requestPayment(2, "10", "04");
         break;
      case 3:
         DialogPage.smsSender.requestPayment(2, "14", "02");
         break;
      case 4:
         DialogPage.smsSender.requestPayment(2, "15", "05");
         break;
      case 5:
         DialogPage.smsSender.requestPayment(2, "06", "03");
         break;
      case 7:
         DialogPage.smsSender.requestPayment(2, "17", "06");
         break;
      case 8:
         DialogPage.smsSender.requestPayment(2, "10", "07");
         break;
      case 22:
         DialogPage.smsSender.requestMidletPayment(DCWars.getInstance(), 2, 103698, 5, 0, DialogPage.voteChoice + 1, 95, "N73");
         break;
      default:
         break;
      }

   }

   /**
    * Deletes and recreates the store so it holds exactly one record, with id 1, which is the
    * record loadPurchaseState reads. The store must already exist, as loadPurchaseState creates
    * it; otherwise the delete throws a RecordStoreException, which is caught and nothing is
    * written.
    */
   public static void savePurchaseState() {
      try {
         byte[] data = new byte[16];
         data[0] = (byte)(purchasedGame ? 1 : 0);
         data[1] = (byte)(purchasedMissile ? 1 : 0);
         data[2] = (byte)(purchasedBank ? 1 : 0);
         data[3] = (byte)(purchasedSkill ? 1 : 0);
         data[4] = (byte)(purchasedCoins ? 1 : 0);
         data[5] = (byte)(purchasedBundle ? 1 : 0);
         data[6] = (byte)(purchasedProduction ? 1 : 0);
         data[14] = (byte)(registered ? 1 : 0);
         data[15] = (byte)(coinPackBought ? 1 : 0);
         data[7] = (byte)smsSentGame;
         data[8] = (byte)smsSentMissile;
         data[9] = (byte)smsSentBank;
         data[10] = (byte)smsSentSkill;
         data[11] = (byte)smsSentCoins;
         data[12] = (byte)smsSentBundle;
         data[13] = (byte)smsSentProduction;
         RecordStore.deleteRecordStore("BubblePopperDeluxe_reg");
         RecordStore rs = RecordStore.openRecordStore("BubblePopperDeluxe_reg", true);
         rs.addRecord(data, 0, data.length);
         rs.closeRecordStore();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }

   }

   /**
    * Applies the effect of selectedProduct and saves it. The bundle (7) grants the flags and
    * effects of 2, 3, 4, 5 and 8, but does not set registered or coinPackBought or touch
    * LevelScreen.armed or the spawner. Id 22 only sets overlayMode to 3 and saves nothing.
    */
   public static void markPurchased() {
      switch(selectedProduct) {
      case 0:
         purchasedGame = true;
         savePurchaseState();
         break;
      default:
         break;
      case 2:
         purchasedMissile = true;
         registered = true;
         savePurchaseState();
         LevelScreen.armed = false;
         Unit.resetSpawner();
         break;
      case 3:
         purchasedBank = true;
         registered = true;
         UnitTypes.bonusValues = new int[]{60, 40, 20};
         UnitTypes.bonusLabels = new String[]{"+60", "+40", "+20"};
         savePurchaseState();
         break;
      case 4:
         registered = true;
         purchasedSkill = true;

         // Raises all seven upgrade slots to 4, so GameScreen.upgrades needs at least seven
         // entries.
         for(int i = 0; i < 7; ++i) {
            GameScreen.upgrades[i] = 4;
         }

         savePurchaseState();
         break;
      case 5:
         coinPackBought = true;
         registered = true;
         LevelScreen.coins += 9999;
         savePurchaseState();
         // Coins are part of the game save, so it is written as well as the purchase record.
         GameScreen.saveGame();
         break;
      case 7:
         purchasedBundle = true;
         purchasedMissile = true;
         purchasedSkill = true;

         for(int i = 0; i < 7; ++i) {
            GameScreen.upgrades[i] = 4;
         }

         purchasedBank = true;
         UnitTypes.bonusValues = new int[]{60, 40, 20};
         UnitTypes.bonusLabels = new String[]{"+60", "+40", "+20"};
         LevelScreen.coins += 9999;
         purchasedProduction = true;
         // Sets all eight unit cooldowns to 1.
         UnitTypes.cooldowns = new int[]{1, 1, 1, 1, 1, 1, 1, 1};
         GameScreen.saveGame();
         savePurchaseState();
         break;
      case 8:
         registered = true;
         purchasedProduction = true;
         UnitTypes.cooldowns = new int[]{1, 1, 1, 1, 1, 1, 1, 1};
         savePurchaseState();
         break;
      case 22:
         overlayMode = 3;
      }

   }

   /**
    * Same as clearPendingPromptAndStats except for two cases: for id 2 it also resets
    * MainMenuScreen.nextScene and LevelScreen.pendingAction, and for id 0 it leaves
    * MapScene.target alone.
    */
   public static void clearPendingPrompt() {
      switch(selectedProduct) {
      case 0:
         promptPendingGame = false;
         break;
      default:
         break;
      case 2:
         MainMenuScreen.nextScene = 0;
         LevelScreen.pendingAction = 0;
         promptPendingMissile = false;
         break;
      case 3:
         promptPendingBank = false;
         break;
      case 4:
         promptPendingSkill = false;
         break;
      case 5:
         promptPendingCoins = false;
         break;
      case 7:
         promptPendingBundle = false;
         break;
      case 8:
         promptPendingProduction = false;
         break;
      case 22:
         overlayMode = 3;
      }

   }

   /**
    * For id 0 it also resets MapScene.target to 0; every other case matches clearPendingPrompt,
    * minus the extra resets for id 2.
    */
   public static void clearPendingPromptAndStats() {
      switch(selectedProduct) {
      case 0:
         promptPendingGame = false;
         MapScene.target = 0;
         break;
      default:
         break;
      case 2:
         promptPendingMissile = false;
         break;
      case 3:
         promptPendingBank = false;
         break;
      case 4:
         promptPendingSkill = false;
         break;
      case 5:
         promptPendingCoins = false;
         break;
      case 7:
         promptPendingBundle = false;
         break;
      case 8:
         promptPendingProduction = false;
         break;
      case 22:
         overlayMode = 3;
      }

   }

   public static void flushPayment() {
      DialogPage.confirmVote();
   }

   /**
    * Restores the value the static initializer gives all five registers.
    */
   public static void resetKeyRegisters() {
      keyRegister1 = 268435455;
      keyRegister2 = 268435455;
      keyRegister3 = 268435455;
      keyRegister4 = 268435455;
      keyRegister5 = 268435455;
   }

   /**
    * Wraps past the end; index 4 with count 5 gives 0. The boolean argument is ignored.
    */
   public static int nextIndex(int index, int count, boolean dummy) {
      if (++index >= count) {
         index = 0;
      }

      return index;
   }

   /**
    * Wraps below zero; index 0 with count 5 gives 4.
    */
   public static int previousIndex(int index, int count, boolean dummy) {
      if (--index < 0) {
         index = count - 1;
      }

      return index;
   }

   /**
    * Returns the length of the longest prefix that fits by finding the first i whose prefix fits
    * but whose i+1 prefix does not. With 6-pixel characters and maxWidth 20, i = 3 (18 fits, 24
    * does not).
    */
   public static int fitCharCount(String text, int maxWidth) {
      if (font.stringWidth(text) <= maxWidth) {
         return text.length();
      } else {
         final int count = text.length() - 1;

         for(int i = 0; i < text.length(); ++i) {
            if (font.substringWidth(text, 0, i) <= maxWidth && font.substringWidth(text, 0, i + 1) > maxWidth) {
               return i;
            }
         }

         return count;
      }
   }

   /**
    * Returns the start index of the longest suffix that fits, or 0 when the whole text fits. With
    * ten 6-pixel characters and maxWidth 20, the test passes at i = 6 (24 too wide, 18 fits),
    * giving 7, which keeps the last 3 characters.
    */
   public static int tailStartIndex(String text, int maxWidth) {
      if (font.stringWidth(text) <= maxWidth) {
         return 0;
      } else {
         int result = 0;

         for(int i = 0; i < text.length(); ++i) {
            if (font.substringWidth(text, i, text.length() - i) > maxWidth && font.substringWidth(text, i + 1, text.length() - i - 1) <= maxWidth) {
               result = i + 1;
               return result;
            }
         }

         return 0;
      }
   }
}
