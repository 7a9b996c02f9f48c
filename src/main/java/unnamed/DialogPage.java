/*
 * Drives the game's full-screen dialog pages: the fee prompt with its SMS payment flow, the score
 * vote, and a rotating recommendation page. Each paint method both draws its page and reads the
 * key registers kept in GameState, so input is handled once per frame while the page is up. A
 * payment runs as showText, then paintPage on page 0, then GameState.startPayment after switching
 * to the sending page. handleAction then turns a result code into the failure, next-message or
 * thanks page and counts sent messages per product. Pages share lineOffsets and scrollOffset,
 * which setPage or paintRecommend refill before text is drawn.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import payment.sms.core.SmsClient;
import payment.sms.core.SmsSender;

/**
 * Manages the various dialog pages shown during gameplay.
 * Handles payment prompts, the score vote and game recommendations.
 * Displays wrapped text, scroll bars, and interacts with the SMS delivery system.
 */
public final class DialogPage {
    /**
     * Created in the constructor with this page passed in, so every new DialogPage replaces the
     * shared sender.
     */
    public static SmsSender smsSender;
    /**
     * Wrap table from GameState.wrapText in the layout drawWrappedText reads; entry 0 is also used
     * as the line count for scrolling and centering.
     */
    private byte[] lineOffsets;
    private Random random = null;
    private String title = null;
    private String body = "";
    private String smsFailedText = "短信发送失败！";
    private String feeText = "";
    private String thanksText = "";
    /**
     * Current payment page: 0 fee text, 1 sending animation, 2 result or thanks, 3 send failed, 4
     * another message needed.
     */
    private int page = 0;
    /**
     * First visible line, counted in 20-pixel rows rather than pixels.
     */
    private int scrollOffset = 0;
    /**
     * Drives the dots of the sending animation; advanced by 2 each frame on page 1.
     */
    private int sendingTick = 0;
    private Image recommendImage1 = null;
    private Image recommendImage2 = null;
    private Image recommendImage3 = null;
    private Image recommendImage4 = null;
    private Image recommendImage5 = null;
    private Image currentRecommend = null;
    private Image arrowLeft = null;
    private Image arrowRight = null;
    /**
     * Cycles through 0..10 to move the recommendation arrows between two positions.
     */
    private int arrowTick = 0;
    /**
     * Cycles through 1..40 to alternate the recommendation title between its head and its tail.
     */
    private int textTick = 0;
    /**
     * Shift binds looser than plus, so the margin is twice (width of "<" + 5); a 240-pixel screen
     * with a 6-pixel "<" gives 240 - 22 = 218.
     */
    private int textWidth = GameState.screenWidth - (GameState.font.stringWidth("<") + 5 << 1);
    private StringBuffer scoreLabels = new StringBuffer("1分2分3分4分5分");
    /**
     * Static, so the highlighted score row carries over between visits to the vote page.
     */
    public static int voteChoice;

    /**
     * Sets up the SMS sender and reads the five recommendation URLs, so a page must be built
     * before any recommendation or payment page is shown.
     */
    public DialogPage() {
        smsSender = new SmsClient(this);
        smsSender.init(DCWars.getInstance());
        // getAppProperty returns null when the key is missing from the descriptor or manifest, and
        // that null is stored as the URL.
        GameState.urlXiyou = DCWars.getInstance().getAppProperty("Tj1Url");
        GameState.urlDorami = DCWars.getInstance().getAppProperty("Tj2Url");
        GameState.urlMingxing = DCWars.getInstance().getAppProperty("Tj3Url");
        GameState.urlTowerBlocks = DCWars.getInstance().getAppProperty("Tj4Url");
        GameState.urlGreedySnake = DCWars.getInstance().getAppProperty("Tj5Url");
        // Fixed seed, so the sequence of first recommendations picked by resetRecommend repeats on
        // every run.
        this.random = new Random(10L);
    }

    // lines[0] is the line count; lines[n + 1] is the length of line n.
    // Each line is drawn with a black outline, then in the given color.
    private static void drawWrappedText(Graphics g, String text, int x, int y, int anchor, byte[] lines, int align, int color) {
        // Example: lines {3, 5, 4, 6} on a 15-character text draws [0,5), then [5,9), then [9,15),
        // each 20 pixels below the last.
        int start = 0;
        for (int line = 0; line < lines[0]; line++) {
            int cursor = x;
            if (line == 0) {
                start = 0;
            } else {
                // lines[line] here is the length of the previous line, so start moves just past
                // it.
                start += lines[line];
            }
            int end;
            // The last line always runs to the end of the text, whatever length the table gives
            // it.
            if (line + 1 >= lines[0]) {
                end = text.length();
            } else {
                end = start + lines[line + 1];
            }
            // Clamps a table that promises more characters than the text has, so substring cannot
            // run past the end.
            if (end >= text.length()) {
                end = text.length();
            }
            if (start < end) {
                g.setFont(GameState.font);
                // Four black copies shifted one pixel left, right, up and down form the outline
                // under the colored pass.
                g.setColor(0);
                g.drawString(text.substring(start, end), cursor - 1, y + line * 20, anchor);
                g.drawString(text.substring(start, end), cursor + 1, y + line * 20, anchor);
                g.drawString(text.substring(start, end), cursor, y - 1 + line * 20, anchor);
                g.drawString(text.substring(start, end), cursor, y + 1 + line * 20, anchor);
                g.setColor(color);
                g.drawString(text.substring(start, end), cursor, y + line * 20, anchor);
            }
        }

    }

    /**
     * Loads the pictures only once while images are on; after paintRecommend drops the five
     * pictures on exit, the next call loads them again.
     */
    public final void resetRecommend() {
        // If any load fails, the pictures loaded before it stay set and the later ones stay null.
        if (Settings.imagesEnabled && recommendImage1 == null) {
            try {
                recommendImage1 = Image.createImage("/r1.png");
                recommendImage2 = Image.createImage("/r2.png");
                recommendImage3 = Image.createImage("/r3.png");
                recommendImage4 = Image.createImage("/r4.png");
                recommendImage5 = Image.createImage("/r5.png");
                arrowLeft = Image.createImage("/left.png");
                arrowRight = Image.createImage("/right.png");
            } catch (Exception e) {
                System.out.println("Recommend picture is not exist,please check!");
            }
        }
        scrollOffset = 0;
        // The unsigned shift clears the sign bit, so the remainder is 0..4 and the index is 1..5.
        GameState.recommendIndex = (random.nextInt() >>> 1) % 5 + 1;
    }

    /**
     * Redraws and re-wraps the current recommendation every frame, then handles exit, download,
     * switching entries and scrolling.
     */
    public final void paintRecommend(Graphics g) {
        GameState.drawBackground(g);
        // Top of the description area; 25 when text arrows are used, image height + 30 when a
        // picture is shown.
        int arrowY = 25;
        switch (GameState.recommendIndex) {
            case 1:
                GameState.recommendTitle = GameState.titleXiyou;
                GameState.recommendText = GameState.descriptionXiyou;
                GameState.recommendUrl = GameState.urlXiyou;
                currentRecommend = recommendImage1;
                GameState.font.stringWidth(GameState.titleXiyou);
                break;
            case 2:
                GameState.recommendTitle = GameState.titleDorami;
                GameState.recommendText = GameState.descriptionDorami;
                GameState.recommendUrl = GameState.urlDorami;
                currentRecommend = recommendImage2;
                GameState.font.stringWidth(GameState.titleDorami);
                break;
            case 3:
                GameState.recommendTitle = GameState.titleMingxing;
                GameState.recommendText = GameState.descriptionMingxing;
                GameState.recommendUrl = GameState.urlMingxing;
                currentRecommend = recommendImage3;
                GameState.font.stringWidth(GameState.titleMingxing);
                break;
            case 4:
                GameState.recommendTitle = GameState.titleTowerBlocks;
                GameState.recommendText = GameState.descriptionTowerBlocks;
                GameState.recommendUrl = GameState.urlTowerBlocks;
                currentRecommend = recommendImage4;
                GameState.font.stringWidth(GameState.titleTowerBlocks);
                break;
            case 5:
                GameState.recommendTitle = GameState.titleGreedySnake;
                GameState.recommendText = GameState.descriptionGreedySnake;
                GameState.recommendUrl = GameState.urlGreedySnake;
                currentRecommend = recommendImage5;
                GameState.font.stringWidth(GameState.titleGreedySnake);
                break;
        }

        // Re-wrapped each frame because the index can change below; the description always uses
        // screenWidth - 20.
        lineOffsets = GameState.wrapText(GameState.recommendText, GameState.screenWidth - 20, (GameState.screenWidth - 20) / 18);
        if (Settings.imagesEnabled) {
            // With pictures the title marquee gets a narrower width, and this assignment stays in
            // effect on later frames.
            textWidth = GameState.screenWidth - 60;
            arrowY = 10 + currentRecommend.getHeight() + 18 + 2;
            g.drawImage(currentRecommend, GameState.screenWidth >> 1, 25, 17);
            // Ticks 0..5 draw the arrows at the outer spot, 6..10 at the inner spot, and tick 10
            // resets the cycle.
            if (arrowTick <= 5) {
                g.drawImage(arrowLeft, 10, 0, 17);
                g.drawImage(arrowRight, GameState.screenWidth - 10, 0, 17);
            } else if (arrowTick <= 10) {
                g.drawImage(arrowLeft, 20, 0, 17);
                g.drawImage(arrowRight, GameState.screenWidth - 20, 0, 17);
                arrowTick = arrowTick == 10 ? 0 : arrowTick;
            }
        } else {
            g.setColor(16777215);
            if (arrowTick <= 5) {
                g.drawString("<", 4, 5, 17);
                g.drawString(">", GameState.screenWidth - 4, 5, 17);
            } else if (arrowTick <= 10) {
                g.drawString("<", 9, 5, 17);
                g.drawString(">", GameState.screenWidth - 9, 5, 17);
                arrowTick = arrowTick == 10 ? 0 : arrowTick;
            }
        }

        textTick += 1;
        g.setFont(GameState.font);
        g.setColor(16776960);
        // Ticks 1..20 show the part of the title that fits textWidth from the start, 21..40 the
        // part that fits from the end, then textTick returns to 0.
        if (textTick <= 20) {
            GameState.drawOutlinedString(g, GameState.recommendTitle.substring(0, GameState.fitCharCount(GameState.recommendTitle, textWidth)), GameState.screenWidth >> 1, 5, 17, 16776960, 0);
        } else if (textTick <= 40) {
            GameState.drawOutlinedString(g, GameState.recommendTitle.substring(GameState.tailStartIndex(GameState.recommendTitle, textWidth), GameState.recommendTitle.length()), GameState.screenWidth >> 1, 5, 17, 16776960, 0);
            textTick = textTick == 40 ? 0 : textTick;
        }

        arrowTick += 1;
        // Space between the text top and a 28-pixel bottom bar; pageHeight / 20 is the number of
        // whole rows shown.
        int pageHeight = GameState.screenHeight - 28 - arrowY;
        boolean needScroll = pageHeight / 20 < lineOffsets[0];
        g.setColor(16777215);
        // The clip is cut to whole rows so a half line never shows at the bottom.
        g.setClip(0, arrowY, GameState.screenWidth, pageHeight / 20 * 20);
        g.setColor(16777215);
        // When scrolling is needed the text is left-aligned at x = 5 (TOP|LEFT = 20); otherwise it
        // is centered on the screen (TOP|HCENTER = 17).
        drawWrappedText(g, GameState.recommendText, needScroll ? 5 : GameState.screenWidth >> 1, arrowY - scrollOffset * 20, needScroll ? 20 : 17, lineOffsets, 0, 16777215);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        if (pageHeight / 20 < lineOffsets[0]) {
            drawScrollBar(g, GameState.screenWidth - 10, arrowY, pageHeight, scrollOffset, lineOffsets[0]);
        }

        // Key -6 opens the URL of the entry shown; key -7 either requests exit or closes the page.
        switch (GameState.keyRegister1) {
            case -7:
                // This branch does not return, so the key handling and labels below still run for
                // this frame.
                if (GameState.exitAfterRecommend) {
                    DCWars.getInstance().exitRequested = true;
                    break;
                }
                // Frees the recommendation pictures but keeps both arrow images; pageOpen = false
                // closes the page.
                currentRecommend = null;
                recommendImage1 = null;
                recommendImage2 = null;
                recommendImage3 = null;
                recommendImage4 = null;
                recommendImage5 = null;
                System.gc();
                GameState.pageOpen = false;
                return;
            case -6:
                DCWars.openUrl(GameState.recommendUrl);
                return;

        }

        // 50, 52, 54 and 56 are the MIDP key codes of the number keys 2, 4, 6 and 8, handled
        // alongside the negative codes.
        switch (GameState.keyRegister3) {
            case -4:
            case 54:
                // The index wraps over 0..5, and 0 is mapped to 1 so the entries cycle through
                // 1..5 only.
                GameState.recommendIndex = GameState.nextIndex(GameState.recommendIndex, 6, true);
                GameState.recommendIndex = GameState.recommendIndex == 0 ? 1 : GameState.recommendIndex;
                scrollOffset = 0;
                break;
            case -3:
            case 52:
                // Stepping back past 1 gives 0, which is mapped to 5, so going back wraps from
                // entry 1 to entry 5.
                GameState.recommendIndex = GameState.previousIndex(GameState.recommendIndex, 6, true);
                GameState.recommendIndex = GameState.recommendIndex == 0 ? 5 : GameState.recommendIndex;
                scrollOffset = 0;
                break;
            case -2:
            case 56:
                // Scrolling stops once the last line sits on the bottom row: with 25 lines and 10
                // rows, scrollOffset goes up to 15.
                if (scrollOffset + pageHeight / 20 < lineOffsets[0]) {
                    scrollOffset = scrollOffset + 1;
                }
                break;
            case -1:
            case 50:
                if (scrollOffset > 0) {
                    scrollOffset = scrollOffset - 1;
                }
                break;
        }

        GameState.drawLeftText("下载", 16777215, 0, g);
        GameState.drawRightText(GameState.exitAfterRecommend ? "退出" : "返回", 16777215, 0, g);
    }

    /**
     * Stores the first argument as title and the second as the body shown on page 0, then resets
     * the page and clears pending keys.
     */
    public final void showText(String content, String url) {
        GameState.resetKeyRegisters();
        title = content;
        body = url;
        sendingTick = 0;
        setPage(0);
        scrollOffset = 0;
    }

    /**
     * Switching to a page also rebuilds lineOffsets for that page's text, so it must come before
     * the paint of the new page.
     */
    public final void setPage(int target) {
        page = target;
        switch (page) {
            case 0:
                GameState.wrapText(title, GameState.screenWidth - 20, (GameState.screenWidth - 20) / 18);
                // Only the body's wrap table is kept; page 0 draws the body and a fixed heading.
                lineOffsets = GameState.wrapText(body, GameState.screenWidth - 20, (GameState.screenWidth - 20) / 18);
                scrollOffset = 0;
                return;
            // The sending page draws no wrapped text, so lineOffsets keeps its previous table.
            case 1:
                return;
            case 2:
                // Picks the result text by product id; for any other id thanksText keeps its
                // previous value.
                switch (GameState.selectedProduct) {
                    case 0:
                        thanksText = "谢谢您的支持 您已经激活游戏。";
                        break;
                    case 2:
                        thanksText = "谢谢您的支持 您已经开启绝地轰炸";
                        break;
                    case 3:
                        thanksText = "谢谢您的支持 您已经开启双倍赚钱。";
                        break;
                    case 4:
                        thanksText = "谢谢您的支持 您已经开启技能升级。";
                        break;
                    case 5:
                        thanksText = "谢谢您的支持 您已经购买金币9999。";
                        break;
                    case 7:
                        // Product 7 shows a different message when registered is true and
                        // purchasedBundle is false.
                        thanksText = GameState.registered && !GameState.purchasedBundle ? "其他计费点已经激活，无法激活该计费点。" : "谢谢您的支持 您已经开启优惠购买。";
                        break;
                    case 8:
                        thanksText = "谢谢您的支持 您已经开启秒速复原。";
                        break;
                    case 22:
                        thanksText = "评分上传成功！";
                        break;
                }

                lineOffsets = GameState.wrapText(thanksText, GameState.screenWidth - 20, (GameState.screenWidth - 20) / 18);
                return;
            case 3:
                lineOffsets = GameState.wrapText(smsFailedText, GameState.screenWidth - 20, (GameState.screenWidth - 20) / 18);
                return;
            case 4:
                feeText = "您已发送1条，还需要发送1条短信，2元/条（不含通信费）";
                lineOffsets = GameState.wrapText(feeText, GameState.screenWidth - 20, (GameState.screenWidth - 20) / 18);
                return;
        }

    }

    /**
     * Draws the current payment page and handles its keys in the same frame; the sending page
     * takes no keys.
     */
    public final void paintPage(Graphics g) {
        switch (page) {
            case 0:
                GameState.drawBackground(g);
                g.setFont(GameState.font);
                GameState.drawOutlinedString(g, "资费页面", GameState.screenWidth >> 1, 5, 17, 16777215, 0);
                g.setColor(16777215);
                // The body area runs from y = 28 to screenHeight - 28; on a 320-pixel screen that
                // is 264 pixels, or 13 whole rows.
                boolean needScroll = (GameState.screenHeight - 28 - 28) / 20 < lineOffsets[0];
                g.setColor(16777215);
                g.setClip(0, 28, GameState.screenWidth, (GameState.screenHeight - 28 - 28) / 20 * 20);
                g.setColor(16777215);
                drawWrappedText(g, body, 5, 28 - scrollOffset * 20, 20, lineOffsets, 0, 16777215);
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                if (needScroll) {
                    drawScrollBar(g, GameState.screenWidth - 10, 28, GameState.screenHeight - 28 - 28, scrollOffset, lineOffsets[0]);
                }

                switch (GameState.keyRegister1) {
                    case -7:
                        GameState.clearPendingPromptAndStats();
                        break;
                    // setPage(1) runs before startPayment, so if the payment result came back
                    // through handleAction during that call, the result page would not be
                    // overwritten by the sending page.
                    case -6:
                        setPage(1);
                        GameState.startPayment();
                        break;
                }

                switch (GameState.keyRegister3) {
                    case -2:
                    case 56:
                        if (scrollOffset + (GameState.screenHeight - 28 - 28) / 20 < lineOffsets[0]) {
                            scrollOffset = scrollOffset + 1;
                        }
                        break;
                    case -1:
                    case 50:
                        if (scrollOffset > 0) {
                            scrollOffset = scrollOffset - 1;
                        }
                        break;
                }

                GameState.drawLeftText("确定", 16777215, 0, g);
                GameState.drawRightText("取消", 16777215, 0, g);
                return;
            case 1:
                GameState.drawBackground(g);
                g.setColor(16777215);
                g.setFont(GameState.font);
                // With sendingTick at 0, 2, …, 10 the label gains 0 to 5 dots; the tick then
                // reaches 12 and is reset to 0.
                String animated = "发送中";
                for (int i = 0; i < sendingTick / 2; i++) {
                    animated = animated + ".";
                }

                GameState.drawOutlinedString(g, animated, (GameState.screenWidth >> 1) - 36, GameState.screenHeight / 2 - 18, 20, 16777215, 0);
                sendingTick += 1;
                sendingTick += 1;
                if (sendingTick > 10) {
                    sendingTick = 0;
                }
                return;
            case 2:
                GameState.drawBackground(g);
                g.setColor(16777215);
                g.setFont(GameState.font);
                // Product 22 is the score vote, so its result page uses the vote heading instead
                // of the fee heading.
                if (GameState.selectedProduct == 22) {
                    GameState.drawOutlinedString(g, "玩家投票", GameState.screenWidth >> 1, 5, 17, 16777215, 0);
                } else {
                    GameState.drawOutlinedString(g, "资费页面", GameState.screenWidth >> 1, 5, 17, 16777215, 0);
                }
                drawWrappedText(g, thanksText, 5, 40, 20, lineOffsets, 0, 16777215);

                GameState.drawLeftText("继续游戏", 16777215, 0, g);
                // Only key -6 is handled here; any other key leaves the result page open.
                switch (GameState.keyRegister1) {
                    case -6:
                        GameState.clearPendingPrompt();
                        break;
                }

                return;
            case 3:
                GameState.drawBackground(g);
                g.setColor(16777215);
                g.setFont(GameState.font);
                // Centers the failure text: 2 lines on a 320-pixel screen give (320 - 60) / 2 + 20
                // = 150 as the first line's y.
                int lineCount = lineOffsets[0];
                int contentHeight = (lineCount + 1) * 20;
                int topY = (GameState.screenHeight - contentHeight) / 2;
                topY = topY + 20;
                drawWrappedText(g, smsFailedText, 5, topY, 20, lineOffsets, 0, 16777215);
                GameState.drawLeftText("重试", 16777215, 0, g);
                GameState.drawRightText("返回", 16777215, 0, g);
                switch (GameState.keyRegister1) {
                    case -7:
                        GameState.clearPendingPromptAndStats();
                        break;
                    // Retry hands the payment back to GameState without changing the page here.
                    case -6:
                        GameState.flushPayment();
                        return;

                }

                return;
            case 4:
                GameState.drawBackground(g);
                g.setColor(16777215);
                g.setFont(GameState.font);
                GameState.drawOutlinedString(g, "资费提示", GameState.screenWidth >> 1, 5, 17, 16777215, 0);
                // Page 4 shows the fee notice clipped to whole rows and without scrolling, so only
                // its first rows are visible.
                int bodyHeight = GameState.screenHeight - 28 - 28;
                g.setClip(0, 28, GameState.screenWidth, bodyHeight / 20 * 20);
                drawWrappedText(g, feeText, 5, 28, 20, lineOffsets, 0, 16777215);
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

                // Confirming here restarts the payment on the sending page, in the same order as
                // on page 0.
                switch (GameState.keyRegister1) {
                    case -7:
                        GameState.clearPendingPromptAndStats();
                        break;
                    case -6:
                        setPage(1);
                        GameState.startPayment();
                        break;
                }

                GameState.drawLeftText("确定", 16777215, 0, g);
                GameState.drawRightText("返回", 16777215, 0, g);
                return;
        }

    }

    /**
     * Maps the selected product to a purchase prompt with the same id; product 22 sets overlayMode
     * to 0 instead, and any other id does nothing.
     */
    public static void confirmVote() {
        switch (GameState.selectedProduct) {
            case 0:
                GameState.promptPurchase(0);
                return;
            case 2:
                GameState.promptPurchase(2);
                return;
            case 3:
                GameState.promptPurchase(3);
                return;
            case 4:
                GameState.promptPurchase(4);
                return;
            case 5:
                GameState.promptPurchase(5);
                return;
            case 7:
                GameState.promptPurchase(7);
                return;
            case 8:
                GameState.promptPurchase(8);
                return;
            case 22:
                GameState.overlayMode = 0;
                return;
        }

    }

    /**
     * Outline 6 pixels wide and height tall, with a 3-pixel thumb inside; callers draw it only
     * when the line count exceeds the visible rows, so total is at least 1.
     */
    private static void drawScrollBar(Graphics g, int x, int y, int height, int current, int total) {
        int visibleLines = height / 20;
        int barX = x;
        int barY = y;
        int barHeight = height;
        g.setColor(11501077);
        g.drawRect(barX, barY, 6, barHeight);
        // The visible rows are capped at total so the thumb never grows taller than the bar.
        int clampedVisible = visibleLines > total ? total : visibleLines;
        // Example: height 200, total 25, current 3 gives a thumb 3 * 200 / 25 = 24 pixels down and
        // 10 * 200 / 25 = 80 pixels tall.
        int indicatorY = barY + current * barHeight / total;
        int indicatorHeight = clampedVisible * barHeight / total;
        g.setColor(11501077);
        g.fillRect(barX + 2, indicatorY, 3, indicatorHeight);
    }

    /**
     * Turns a result code into the next page; codes other than -1 and 1 are ignored.
     */
    public final void handleAction(int action) {
        switch (action) {
            // Code -1 shows the failure page and leaves the sent-message counters unchanged.
            case -1:
                setPage(3);
                return;
            // Code 1 counts one more message for the selected product and unlocks it once the
            // count reaches the product's requirement.
            case 1:
                switch (GameState.selectedProduct) {
                    case 0:
                        // Example: with smsRequired0 = 2, the first success makes the count 1 and
                        // shows page 4; the second makes it 2, shows thanks and marks the
                        // purchase.
                        if (++GameState.smsSentGame < GameState.smsRequired0) {
                            setPage(4);
                        } else {
                            setPage(2);
                            GameState.markPurchased();
                        }
                        break;
                    case 2:
                        if (++GameState.smsSentMissile < GameState.levelF) {
                            setPage(4);
                        } else {
                            setPage(2);
                            GameState.markPurchased();
                        }
                        break;
                    case 3:
                        if (++GameState.smsSentBank < GameState.levelG) {
                            setPage(4);
                        } else {
                            setPage(2);
                            GameState.markPurchased();
                        }
                        break;
                    case 4:
                        if (++GameState.smsSentSkill < GameState.levelH) {
                            setPage(4);
                        } else {
                            setPage(2);
                            GameState.markPurchased();
                        }
                        break;
                    case 5:
                        if (++GameState.smsSentCoins < GameState.levelI) {
                            setPage(4);
                        } else {
                            setPage(2);
                            GameState.markPurchased();
                        }
                        break;
                    case 7:
                        if (++GameState.smsSentBundle < GameState.smsRequired7) {
                            setPage(4);
                        } else {
                            setPage(2);
                            GameState.markPurchased();
                        }
                        break;
                    case 8:
                        if (++GameState.smsSentProduction < GameState.levelK) {
                            setPage(4);
                        } else {
                            setPage(2);
                            GameState.markPurchased();
                        }
                        break;
                    // The vote needs no counter and goes straight to its result page.
                    case 22:
                        setPage(2);
                        break;
                }

                // Saved after every successful code, including ids not listed above.
                GameState.savePurchaseState();
                break;
        }

    }

    /**
     * Handles keys before drawing, so a confirmed vote switches to the sending page within this
     * frame.
     */
    public final void paintVote(Graphics g) {
        switch (GameState.keyRegister1) {
            case -6:
                // All five scores take the same path: product 22 is selected and the payment
                // starts on the sending page.
                switch (voteChoice) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        GameState.overlayMode = 1;
                        GameState.setSelectedProduct(22);
                        setPage(1);
                        GameState.startPayment();
                        break;
                }

                break;
            case -1:
            case 50:
                voteChoice = GameState.previousIndex(voteChoice, 5, true);
                break;
            case -2:
            case 56:
                voteChoice = GameState.nextIndex(voteChoice, 5, true);
                break;
        }

        GameState.drawBackground(g);
        GameState.drawOutlinedString(g, "玩家投票", GameState.screenWidth >> 1, 5, 17, 16777215, 0);

        // The first row sits 72 pixels above center on 240-wide screens and 54 pixels above on
        // others; a 240x320 screen puts rows at y = 88, 111, 134, 157 and 180.
        int firstRowY = (GameState.screenHeight >> 1) - (GameState.screenWidth == 240 ? 4 : 3) * 18;
        String highlightText = "--->>";
        int lineHeight = 18;
        // Row spacing is 18 plus 2 on 128-pixel-tall screens and 18 plus 5 on all others.
        int spacing = GameState.screenHeight == 128 ? 2 : 5;
        scoreLabels.toString();
        int rowY = firstRowY;
        // Labels are built from the row index, so row 0 reads "1分" and row 4 reads "5分".
        for (int items = 0; items < 5; items++) {
            if (voteChoice == items) {
                GameState.drawOutlinedString(g, highlightText, (GameState.screenWidth >> 1) - 36, rowY, 17, 16777215, 16711680);
                GameState.font.stringWidth("游戏积分");
            }

            // The selected row is drawn with 0xFF0000 instead of 0 as the last color argument,
            // which marks it next to the pointer drawn 36 pixels left of center.
            if (voteChoice == items) {
                GameState.drawOutlinedString(g, items + 1 + "分", GameState.screenWidth >> 1, rowY, 17, 16777215, 16711680);
            } else {
                GameState.drawOutlinedString(g, items + 1 + "分", GameState.screenWidth >> 1, rowY, 17, 16777215, 0);
            }
            rowY += lineHeight + spacing;
        }

        GameState.drawLeftText("上传", 16777215, 0, g);
        GameState.drawRightText("返回", 16777215, 0, g);
    }
}
