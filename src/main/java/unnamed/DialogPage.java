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
    public static SmsSender smsSender;
    private byte[] lineOffsets;
    private Random random = null;
    private String title = null;
    private String body = "";
    private String smsFailedText = "短信发送失败！";
    private String feeText = "";
    private String thanksText = "";
    private int page = 0;
    private int scrollOffset = 0;
    private int sendingTick = 0;
    private Image recommendImage1 = null;
    private Image recommendImage2 = null;
    private Image recommendImage3 = null;
    private Image recommendImage4 = null;
    private Image recommendImage5 = null;
    private Image currentRecommend = null;
    private Image arrowLeft = null;
    private Image arrowRight = null;
    private int arrowTick = 0;
    private int textTick = 0;
    private int textWidth = Game.screenWidth - (Game.font.stringWidth("<") + 5 << 1);
    private StringBuffer scoreLabels = new StringBuffer("1分2分3分4分5分");
    public static int voteChoice;

    public DialogPage() {
        smsSender = new SmsClient(this);
        smsSender.init(DCWars.getInstance());
        Game.emptyTextB = DCWars.getInstance().getAppProperty("Tj1Url");
        Game.emptyTextC = DCWars.getInstance().getAppProperty("Tj2Url");
        Game.emptyTextA = DCWars.getInstance().getAppProperty("Tj3Url");
        Game.emptyTextD = DCWars.getInstance().getAppProperty("Tj4Url");
        Game.emptyTextE = DCWars.getInstance().getAppProperty("Tj5Url");
        this.random = new Random(10L);
    }

    // lines[0] is the line count; lines[n + 1] is the length of line n.
    // Each line is drawn with a black outline, then in the given color.
    private static void drawWrappedText(Graphics g, String text, int x, int y, int anchor, byte[] lines, int align, int color) {
        int start = 0;
        for (int line = 0; line < lines[0]; line++) {
            int cursor = x;
            if (line == 0) {
                start = 0;
            } else {
                start += lines[line];
            }
            int end;
            if (line + 1 >= lines[0]) {
                end = text.length();
            } else {
                end = start + lines[line + 1];
            }
            if (end >= text.length()) {
                end = text.length();
            }
            if (start < end) {
                g.setFont(Game.font);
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

    public final void resetRecommend() {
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
        Game.difficulty = (random.nextInt() >>> 1) % 5 + 1;
    }

    public final void paintRecommend(Graphics g) {
        Game.drawBackground(g);
        int arrowY = 25;
        switch (Game.difficulty) {
            case 1:
                Game.trialNoticeA = Game.titleXiyou;
                Game.trialNoticeB = Game.descriptionSlots;
                Game.trialNoticeC = Game.emptyTextB;
                currentRecommend = recommendImage1;
                Game.font.stringWidth(Game.titleXiyou);
                break;
            case 2:
                Game.trialNoticeA = Game.titleDorami;
                Game.trialNoticeB = Game.descriptionTrain;
                Game.trialNoticeC = Game.emptyTextC;
                currentRecommend = recommendImage2;
                Game.font.stringWidth(Game.titleDorami);
                break;
            case 3:
                Game.trialNoticeA = Game.titleMingxing;
                Game.trialNoticeB = Game.descriptionGreedy;
                Game.trialNoticeC = Game.emptyTextA;
                currentRecommend = recommendImage3;
                Game.font.stringWidth(Game.titleMingxing);
                break;
            case 4:
                Game.trialNoticeA = Game.titleTowerBlocks;
                Game.trialNoticeB = Game.descriptionPyramid;
                Game.trialNoticeC = Game.emptyTextD;
                currentRecommend = recommendImage4;
                Game.font.stringWidth(Game.titleTowerBlocks);
                break;
            case 5:
                Game.trialNoticeA = Game.titleGreedySnake;
                Game.trialNoticeB = Game.descriptionEvolution;
                Game.trialNoticeC = Game.emptyTextE;
                currentRecommend = recommendImage5;
                Game.font.stringWidth(Game.titleGreedySnake);
                break;
        }

        lineOffsets = Game.wrapText(Game.trialNoticeB, Game.screenWidth - 20, (Game.screenWidth - 20) / 18);
        if (Settings.imagesEnabled) {
            textWidth = Game.screenWidth - 60;
            arrowY = 10 + currentRecommend.getHeight() + 18 + 2;
            g.drawImage(currentRecommend, Game.screenWidth >> 1, 25, 17);
            if (arrowTick <= 5) {
                g.drawImage(arrowLeft, 10, 0, 17);
                g.drawImage(arrowRight, Game.screenWidth - 10, 0, 17);
            } else if (arrowTick <= 10) {
                g.drawImage(arrowLeft, 20, 0, 17);
                g.drawImage(arrowRight, Game.screenWidth - 20, 0, 17);
                arrowTick = arrowTick == 10 ? 0 : arrowTick;
            }
        } else {
            g.setColor(16777215);
            if (arrowTick <= 5) {
                g.drawString("<", 4, 5, 17);
                g.drawString(">", Game.screenWidth - 4, 5, 17);
            } else if (arrowTick <= 10) {
                g.drawString("<", 9, 5, 17);
                g.drawString(">", Game.screenWidth - 9, 5, 17);
                arrowTick = arrowTick == 10 ? 0 : arrowTick;
            }
        }

        textTick += 1;
        g.setFont(Game.font);
        g.setColor(16776960);
        if (textTick <= 20) {
            Game.drawOutlinedString(g, Game.trialNoticeA.substring(0, Game.fitCharCount(Game.trialNoticeA, textWidth)), Game.screenWidth >> 1, 5, 17, 16776960, 0);
        } else if (textTick <= 40) {
            Game.drawOutlinedString(g, Game.trialNoticeA.substring(Game.tailStartIndex(Game.trialNoticeA, textWidth), Game.trialNoticeA.length()), Game.screenWidth >> 1, 5, 17, 16776960, 0);
            textTick = textTick == 40 ? 0 : textTick;
        }

        arrowTick += 1;
        int pageHeight = Game.screenHeight - 28 - arrowY;
        boolean needScroll = pageHeight / 20 < lineOffsets[0];
        g.setColor(16777215);
        g.setClip(0, arrowY, Game.screenWidth, pageHeight / 20 * 20);
        g.setColor(16777215);
        drawWrappedText(g, Game.trialNoticeB, needScroll ? 5 : Game.screenWidth >> 1, arrowY - scrollOffset * 20, needScroll ? 20 : 17, lineOffsets, 0, 16777215);
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        if (pageHeight / 20 < lineOffsets[0]) {
            drawScrollBar(g, Game.screenWidth - 10, arrowY, pageHeight, scrollOffset, lineOffsets[0]);
        }

        switch (Game.cooldown1) {
            case -7:
                if (Game.trialPromptA) {
                    DCWars.getInstance().exitRequested = true;
                    break;
                }
                currentRecommend = null;
                recommendImage1 = null;
                recommendImage2 = null;
                recommendImage3 = null;
                recommendImage4 = null;
                recommendImage5 = null;
                System.gc();
                Game.demoMode = false;
                return;
            case -6:
                DCWars.openUrl(Game.trialNoticeC);
                return;

        }

        switch (Game.cooldown3) {
            case -4:
            case 54:
                Game.difficulty = Game.nextIndex(Game.difficulty, 6, true);
                Game.difficulty = Game.difficulty == 0 ? 1 : Game.difficulty;
                scrollOffset = 0;
                break;
            case -3:
            case 52:
                Game.difficulty = Game.previousIndex(Game.difficulty, 6, true);
                Game.difficulty = Game.difficulty == 0 ? 5 : Game.difficulty;
                scrollOffset = 0;
                break;
            case -2:
            case 56:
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

        Game.drawLeftText("下载", 16777215, 0, g);
        Game.drawRightText(Game.trialPromptA ? "退出" : "返回", 16777215, 0, g);
    }

    public final void showText(String content, String url) {
        Game.resetCooldowns();
        title = content;
        body = url;
        sendingTick = 0;
        setPage(0);
        scrollOffset = 0;
    }

    public final void setPage(int target) {
        page = target;
        switch (page) {
            case 0:
                Game.wrapText(title, Game.screenWidth - 20, (Game.screenWidth - 20) / 18);
                lineOffsets = Game.wrapText(body, Game.screenWidth - 20, (Game.screenWidth - 20) / 18);
                scrollOffset = 0;
                return;
            case 1:
                return;
            case 2:
                switch (Game.selectedProduct) {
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
                        thanksText = Game.registered && !Game.purchasedBundle ? "其他计费点已经激活，无法激活该计费点。" : "谢谢您的支持 您已经开启优惠购买。";
                        break;
                    case 8:
                        thanksText = "谢谢您的支持 您已经开启秒速复原。";
                        break;
                    case 22:
                        thanksText = "评分上传成功！";
                        break;
                }

                lineOffsets = Game.wrapText(thanksText, Game.screenWidth - 20, (Game.screenWidth - 20) / 18);
                return;
            case 3:
                lineOffsets = Game.wrapText(smsFailedText, Game.screenWidth - 20, (Game.screenWidth - 20) / 18);
                return;
            case 4:
                feeText = "您已发送1条，还需要发送1条短信，2元/条（不含通信费）";
                lineOffsets = Game.wrapText(feeText, Game.screenWidth - 20, (Game.screenWidth - 20) / 18);
                return;
        }

    }

    public final void paintPage(Graphics g) {
        switch (page) {
            case 0:
                Game.drawBackground(g);
                g.setFont(Game.font);
                Game.drawOutlinedString(g, "资费页面", Game.screenWidth >> 1, 5, 17, 16777215, 0);
                g.setColor(16777215);
                boolean needScroll = (Game.screenHeight - 28 - 28) / 20 < lineOffsets[0];
                g.setColor(16777215);
                g.setClip(0, 28, Game.screenWidth, (Game.screenHeight - 28 - 28) / 20 * 20);
                g.setColor(16777215);
                drawWrappedText(g, body, 5, 28 - scrollOffset * 20, 20, lineOffsets, 0, 16777215);
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                if (needScroll) {
                    drawScrollBar(g, Game.screenWidth - 10, 28, Game.screenHeight - 28 - 28, scrollOffset, lineOffsets[0]);
                }

                switch (Game.cooldown1) {
                    case -7:
                        Game.clearPendingPromptAndStats();
                        break;
                    case -6:
                        setPage(1);
                        Game.startPayment();
                        break;
                }

                switch (Game.cooldown3) {
                    case -2:
                    case 56:
                        if (scrollOffset + (Game.screenHeight - 28 - 28) / 20 < lineOffsets[0]) {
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

                Game.drawLeftText("确定", 16777215, 0, g);
                Game.drawRightText("取消", 16777215, 0, g);
                return;
            case 1:
                Game.drawBackground(g);
                g.setColor(16777215);
                g.setFont(Game.font);
                String animated = "发送中";
                for (int i = 0; i < sendingTick / 2; i++) {
                    animated = animated + ".";
                }

                Game.drawOutlinedString(g, animated, (Game.screenWidth >> 1) - 36, Game.screenHeight / 2 - 18, 20, 16777215, 0);
                sendingTick += 1;
                sendingTick += 1;
                if (sendingTick > 10) {
                    sendingTick = 0;
                }
                return;
            case 2:
                Game.drawBackground(g);
                g.setColor(16777215);
                g.setFont(Game.font);
                if (Game.selectedProduct == 22) {
                    Game.drawOutlinedString(g, "玩家投票", Game.screenWidth >> 1, 5, 17, 16777215, 0);
                } else {
                    Game.drawOutlinedString(g, "资费页面", Game.screenWidth >> 1, 5, 17, 16777215, 0);
                }
                drawWrappedText(g, thanksText, 5, 40, 20, lineOffsets, 0, 16777215);

                Game.drawLeftText("继续游戏", 16777215, 0, g);
                switch (Game.cooldown1) {
                    case -6:
                        Game.clearPendingPrompt();
                        break;
                }

                return;
            case 3:
                Game.drawBackground(g);
                g.setColor(16777215);
                g.setFont(Game.font);
                int lineCount = lineOffsets[0];
                int contentHeight = (lineCount + 1) * 20;
                int topY = (Game.screenHeight - contentHeight) / 2;
                topY = topY + 20;
                drawWrappedText(g, smsFailedText, 5, topY, 20, lineOffsets, 0, 16777215);
                Game.drawLeftText("重试", 16777215, 0, g);
                Game.drawRightText("返回", 16777215, 0, g);
                switch (Game.cooldown1) {
                    case -7:
                        Game.clearPendingPromptAndStats();
                        break;
                    case -6:
                        Game.flushPayment();
                        return;

                }

                return;
            case 4:
                Game.drawBackground(g);
                g.setColor(16777215);
                g.setFont(Game.font);
                Game.drawOutlinedString(g, "资费提示", Game.screenWidth >> 1, 5, 17, 16777215, 0);
                int bodyHeight = Game.screenHeight - 28 - 28;
                g.setClip(0, 28, Game.screenWidth, bodyHeight / 20 * 20);
                drawWrappedText(g, feeText, 5, 28, 20, lineOffsets, 0, 16777215);
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);

                switch (Game.cooldown1) {
                    case -7:
                        Game.clearPendingPromptAndStats();
                        break;
                    case -6:
                        setPage(1);
                        Game.startPayment();
                        break;
                }

                Game.drawLeftText("确定", 16777215, 0, g);
                Game.drawRightText("返回", 16777215, 0, g);
                return;
        }

    }

    public static void confirmVote() {
        switch (Game.selectedProduct) {
            case 0:
                Game.promptPurchase(0);
                return;
            case 2:
                Game.promptPurchase(2);
                return;
            case 3:
                Game.promptPurchase(3);
                return;
            case 4:
                Game.promptPurchase(4);
                return;
            case 5:
                Game.promptPurchase(5);
                return;
            case 7:
                Game.promptPurchase(7);
                return;
            case 8:
                Game.promptPurchase(8);
                return;
        }

    }

    private static void drawScrollBar(Graphics g, int x, int y, int height, int current, int total) {
        int visibleLines = height / 20;
        int barX = x;
        int barY = y;
        int barHeight = height;
        g.setColor(11501077);
        g.drawRect(barX, barY, 6, barHeight);
        int clampedVisible = visibleLines > total ? total : visibleLines;
        int indicatorY = barY + current * barHeight / total;
        int indicatorHeight = clampedVisible * barHeight / total;
        g.setColor(11501077);
        g.fillRect(barX + 2, indicatorY, 3, indicatorHeight);
    }

    public final void handleAction(int action) {
        switch (action) {
            case -1:
                setPage(3);
                return;
            case 1:
                switch (Game.selectedProduct) {
                    case 0:
                        if (++Game.smsSentGame < Game.smsRequired0) {
                            setPage(4);
                        } else {
                            setPage(2);
                            Game.markPurchased();
                        }
                        break;
                    case 2:
                        if (++Game.smsSentMissile < Game.levelF) {
                            setPage(4);
                        } else {
                            setPage(2);
                            Game.markPurchased();
                        }
                        break;
                    case 3:
                        if (++Game.smsSentBank < Game.levelG) {
                            setPage(4);
                        } else {
                            setPage(2);
                            Game.markPurchased();
                        }
                        break;
                    case 4:
                        if (++Game.smsSentSkill < Game.levelH) {
                            setPage(4);
                        } else {
                            setPage(2);
                            Game.markPurchased();
                        }
                        break;
                    case 5:
                        if (++Game.smsSentCoins < Game.levelI) {
                            setPage(4);
                        } else {
                            setPage(2);
                            Game.markPurchased();
                        }
                        break;
                    case 7:
                        if (++Game.smsSentBundle < Game.smsRequired7) {
                            setPage(4);
                        } else {
                            setPage(2);
                            Game.markPurchased();
                        }
                        break;
                    case 8:
                        if (++Game.smsSentProduction < Game.levelK) {
                            setPage(4);
                        } else {
                            setPage(2);
                            Game.markPurchased();
                        }
                        break;
                    case 22:
                        setPage(2);
                        break;
                }

                Game.savePurchaseState();
                break;
        }

    }

    public final void paintVote(Graphics g) {
        switch (Game.cooldown1) {
            case -6:
                switch (voteChoice) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        Game.sendMode = 1;
                        Game.setSelectedProduct(22);
                        setPage(1);
                        Game.startPayment();
                        break;
                }

                break;
            case -1:
            case 50:
                voteChoice = Game.previousIndex(voteChoice, 5, true);
                break;
            case -2:
            case 56:
                voteChoice = Game.nextIndex(voteChoice, 5, true);
                break;
        }

        Game.drawBackground(g);
        Game.drawOutlinedString(g, "玩家投票", Game.screenWidth >> 1, 5, 17, 16777215, 0);

        int firstRowY = (Game.screenHeight >> 1) - (Game.screenWidth == 240 ? 4 : 3) * 18;
        String highlightText = "--->>";
        int lineHeight = 18;
        int spacing = Game.screenHeight == 128 ? 2 : 5;
        scoreLabels.toString();
        int rowY = firstRowY;
        for (int items = 0; items < 5; items++) {
            if (voteChoice == items) {
                Game.drawOutlinedString(g, highlightText, (Game.screenWidth >> 1) - 36, rowY, 17, 16777215, 16711680);
                Game.font.stringWidth("游戏积分");
            }

            if (voteChoice == items) {
                Game.drawOutlinedString(g, items + 1 + "分", Game.screenWidth >> 1, rowY, 17, 16777215, 16711680);
            } else {
                Game.drawOutlinedString(g, items + 1 + "分", Game.screenWidth >> 1, rowY, 17, 16777215, 0);
            }
            rowY += lineHeight + spacing;
        }

        Game.drawLeftText("上传", 16777215, 0, g);
        Game.drawRightText("返回", 16777215, 0, g);
    }
}
