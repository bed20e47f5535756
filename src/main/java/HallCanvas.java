/*
 * Draws and drives four lobby screens picked by GameConfig.mode: 6 server list, 7 room list, 8
 * seat list and 9 waiting for an opponent. Each show* method resets the session, loads that
 * screen's images, sets the mode and makes host.hallScreen current. handleKey routes each key by
 * mode, moving selection indices held in GameConfig and queuing command bytes through
 * NetworkThread. update re-sends a command every 50 frames and starts the game once both players'
 * ready flags are "1". paint draws the current screen, a progress box while its list count is
 * zero, or the session's loading view while GameConfig.loadData is set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 大厅画面：服务器列表 / 房间列表 / 座位列表 / 等待对手。
 */
public final class HallCanvas extends BaseCanvas {

    /**
     * Owning host; supplies frameCount, nextScreen, currentScreen/hallScreen, key-to-action
     * mapping and cursor drawing.
     */
    GameHost host;

    /**
     * Pixel positions of each room or desk cell, built by layoutPositions on the first draw of a
     * non-empty list and kept until releaseImages nulls them; the room and seat screens share
     * these arrays.
     */
    private int[] xPositions;
    private int[] yPositions;

    private Image okImage;
    private Image returnImage;
    private Image cmfImage;
    private Image background;
    private Image pointerImage;
    private Image roomImage;
    private Image deskImage;
    private Image headIcon;
    private Image handUpImage;
    private Image duelImage;
    private Image winLoseImage;
    private Image raiseHandImage;
    private Image waitImage;
    /**
     * Cursor over single seats in the seat list, two per desk, ranging 0 to seatCount*2-1 with
     * wrap-around; the desk is seatIndex / 2.
     */
    private int seatIndex = 0;

    /**
     * Help text drawn under the progress bar while the server list is empty; set by
     * loadServerListImages.
     */
    private String message;

    public HallCanvas(GameHost host) {
        this.host = host;
    }

    /** 释放大厅相关图像和数组 */
    public final void releaseImages() {
        xPositions = null;
        yPositions = null;
        okImage = null;
        returnImage = null;
        cmfImage = null;
        background = null;
        pointerImage = null;
        roomImage = null;
        deskImage = null;
        headIcon = null;
        handUpImage = null;
        duelImage = null;
        winLoseImage = null;
        raiseHandImage = null;
        waitImage = null;
        // With roomCount at 0 the room list shows its progress box again until roomCount is set
        // anew.
        GameConfig.roomCount = 0;
        // Asks for collection right after dropping the references so the images can be reclaimed.
        Runtime.getRuntime().gc();
    }

    public final void update() {
        try {
            // Uses host.frameCount so the re-sends below fire once per 50 frames, e.g. at frame
            // 100 but not at frame 101.
            if (GameConfig.mode == 9) {
                if (GameConfig.handUp == 1) {
                    // While the local hand stays raised this sets nextScreen to 40 on each update,
                    // after handleWaitKey has set it to 35.
                    host.nextScreen = 40;
                }
                // Index 5 of each player array is the ready flag, cleared to "0" by
                // loadWaitImages; when both are "1" the pending queue is dropped before the game
                // starts, and duelState -2 matches none of the cases drawWaitingOpponent draws.
                if (GameConfig.ownPlayer[5].equals("1") && GameConfig.rivalPlayer[5].equals("1")) {
                    NetworkThread.clearCommands();
                    NetworkThread.handler.startGame();
                    GameConfig.duelState = -2;
                }
            }
            // Mode 7 re-sends 4, mode 8 re-sends 5 and mode 9 re-sends 9; the server list (mode 6)
            // sends nothing here.
            if (host.frameCount % 50 == 0 && GameConfig.mode != 6) {
                if (GameConfig.mode == 7) {
                    NetworkThread.enqueueCommand((byte) 4);
                } else if (GameConfig.mode == 8) {
                    NetworkThread.enqueueCommand((byte) 5);
                } else if (GameConfig.mode == 9) {
                    NetworkThread.enqueueCommand((byte) 9);
                }
            }
        } catch (Exception e) {
            // Exceptions are swallowed, so update returns normally even when GameConfig data is
            // not yet filled in.
            System.out.println("hall updataFrame!");
        }
    }

    public final void handleKey(int key) {
        if (GameConfig.mode == 6) {
            handleServerListKey(key);
        } else if (GameConfig.mode == 7) {
            handleRoomListKey(key);
        } else if (GameConfig.mode == 8) {
            handleSeatListKey(key);
        } else if (GameConfig.mode == 9) {
            handleWaitKey(key);
        }
    }

    /**
     * UP and DOWN wrap serverIndex within [0, serverCount), e.g. with 3 servers DOWN from 2 gives
     * 0; key -6 sends 3 and opens the room list, and both only act when servers are listed.
     */
    private void handleServerListKey(int key) {
        int action = host.toGameAction(key);
        if (GameConfig.serverCount > 0) {
            if (action == Canvas.DOWN) {
                GameConfig.serverIndex++;
                if (GameConfig.serverIndex >= GameConfig.serverCount) {
                    GameConfig.serverIndex = 0;
                }
            } else if (action == Canvas.UP) {
                GameConfig.serverIndex--;
                if (GameConfig.serverIndex < 0) {
                    GameConfig.serverIndex = GameConfig.serverCount - 1;
                }
            } else if (key == -6) {
                NetworkThread.enqueueCommand((byte) 3);
                showRoomList();
            }
        }
        // Key -7 is handled even when the server list is empty.
        if (key == -7) {
            NetworkThread.session.goBack();
        }
    }

    /**
     * The room grid has three columns, so LEFT/RIGHT step one room and UP/DOWN step three.
     */
    private void handleRoomListKey(int key) {
        int action = host.toGameAction(key);
        if (GameConfig.roomCount > 0) {
            if (action == Canvas.RIGHT) {
                GameConfig.roomIndex++;
                if (GameConfig.roomIndex > GameConfig.roomCount - 1) {
                    GameConfig.roomIndex = 0;
                }
            } else if (action == Canvas.LEFT) {
                GameConfig.roomIndex--;
                if (GameConfig.roomIndex < 0) {
                    GameConfig.roomIndex = GameConfig.roomCount - 1;
                }
            } else if (action == Canvas.DOWN) {
                GameConfig.roomIndex += 3;
                // Overflow goes to 0 rather than to the same column, e.g. roomCount 7, index 5,
                // DOWN gives 8 > 6 and so 0.
                if (GameConfig.roomIndex > GameConfig.roomCount - 1) {
                    GameConfig.roomIndex = 0;
                }
            } else if (action == Canvas.UP) {
                GameConfig.roomIndex -= 3;
                if (GameConfig.roomIndex < 0) {
                    GameConfig.roomIndex = GameConfig.roomCount - 1;
                }
            } else if (key == -6) {
                NetworkThread.enqueueCommand((byte) 5);
                showSeatList();
            }
        }
        switch (key) {
            case -7:
                // Key -7 sends 13 then 2 and returns to the server list, also when roomCount is 0.
                NetworkThread.enqueueCommand((byte) 13);
                NetworkThread.enqueueCommand((byte) 2);
                showServerList();
                break;
            default:
                break;
        }
    }

    /**
     * Each desk has two seats and a row holds two desks, so UP/DOWN move seatIndex by 4 to reach
     * the same seat one row away.
     */
    private void handleSeatListKey(int key) {
        int action = host.toGameAction(key);
        if (GameConfig.seatCount > 0) {
            if (action == Canvas.RIGHT) {
                // side % 2 + 1 flips between 1 and 2 on each horizontal step: 1 gives 2, 2 gives
                // 1.
                GameConfig.side = GameConfig.side % 2 + 1;
                seatIndex++;
                if (seatIndex > GameConfig.seatCount * 2 - 1) {
                    seatIndex = 0;
                }
            } else if (action == Canvas.LEFT) {
                GameConfig.side = GameConfig.side % 2 + 1;
                seatIndex--;
                if (seatIndex < 0) {
                    seatIndex = GameConfig.seatCount * 2 - 1;
                }
            } else if (action == Canvas.DOWN) {
                seatIndex += 4;
                if (seatIndex > GameConfig.seatCount * 2 - 1) {
                    seatIndex = 0;
                    // Wrapping sets side explicitly: 1 for seat 0, 2 for the last seat.
                    GameConfig.side = 1;
                }
            } else if (action == Canvas.UP) {
                seatIndex -= 4;
                if (seatIndex < 0) {
                    seatIndex = GameConfig.seatCount * 2 - 1;
                    GameConfig.side = 2;
                }
            } else if (key == -6) {
                NetworkThread.enqueueCommand((byte) 6);
                showWaitingScreen();
            }
            // Desk under the cursor, e.g. seatIndex 5 gives desk 2; only updated while seats are
            // listed.
            GameConfig.selectedSeat = seatIndex / 2;
        }
        switch (key) {
            case -7:
                // Key -7 sends 4 and returns to the room list.
                NetworkThread.enqueueCommand((byte) 4);
                showRoomList();
                break;
            default:
                break;
        }
    }

    private void handleWaitKey(int key) {
        // Raising the hand sets handUp 1 and duelState -1, which makes drawWaitingOpponent show
        // duelImage, then asks the host for screen 35 and sends 9.
        if (key == -6) {
            GameConfig.handUp = 1;
            GameConfig.duelState = -1;
            host.nextScreen = 35;
            NetworkThread.enqueueCommand((byte) 9);
        } else if (key == -7) {
            // Leaving drops any queued commands before sending 5 and reopening the seat list.
            NetworkThread.clearCommands();
            NetworkThread.enqueueCommand((byte) 5);
            showSeatList();
        }
    }

    public final void paint(Graphics g) {
        // Clears to white first so every screen starts from a blank frame.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        try {
            if (!isLoading()) {
                if (GameConfig.mode == 6) {
                    drawServerList(g);
                } else if (GameConfig.mode == 7) {
                    drawRoomList(g);
                } else if (GameConfig.mode == 8) {
                    drawSeatList(g);
                } else if (GameConfig.mode == 9) {
                    drawWaitingOpponent(g);
                }
            } else {
                // While GameConfig.loadData is non-null the session's loading view replaces every
                // hall screen.
                NetworkThread.session.showLoading();
            }
        } catch (Exception e) {
            System.out.println("paint hall wrong");
        }
        // Collection after each paint; drawing code here allocates strings and fonts every frame.
        Runtime.getRuntime().gc();
    }

    private void loadServerListImages() {
        message = GameConfig.getText((byte) 1);
        // Falls back to built-in help text when text id 1 is blank.
        if (message.trim().equals("")) {
            message = "为什么总是提示进行网络连接？如果您使用的是类似Nokia6600的机器，您只要在程序管理中对本程序进行连网参数的设置即可．";
        }
        // Selection restarts at the first server each time the list is opened.
        GameConfig.serverIndex = 0;
        okImage = ImageLoader.load(okImage, "/ok.png");
        returnImage = ImageLoader.load(returnImage, "/return.png");
        cmfImage = ImageLoader.load(cmfImage, "/cmf.png");
        background = ImageLoader.load(background, "/bg.png");
        pointerImage = ImageLoader.load(pointerImage, "/pointer.png");
        waitImage = ImageLoader.load(waitImage, "/wait.png");
    }

    private void loadRoomListImages() {
        okImage = ImageLoader.load(okImage, "/ok.png");
        returnImage = ImageLoader.load(returnImage, "/return.png");
        cmfImage = ImageLoader.load(cmfImage, "/cmf.png");
        background = ImageLoader.load(background, "/bg.png");
        roomImage = ImageLoader.load(roomImage, "/room.png");
        pointerImage = ImageLoader.load(pointerImage, "/pointer.png");
        waitImage = ImageLoader.load(waitImage, "/wait.png");
    }

    private void loadSeatListImages() {
        // Zeroing seatCount and the players' first entries makes the seat and waiting screens show
        // progress until fresh data arrives.
        GameConfig.seatCount = 0;
        GameConfig.duelState = -1;
        GameConfig.ownPlayer[0] = null;
        GameConfig.rivalPlayer[0] = null;
        okImage = ImageLoader.load(okImage, "/ok.png");
        returnImage = ImageLoader.load(returnImage, "/return.png");
        cmfImage = ImageLoader.load(cmfImage, "/cmf.png");
        background = ImageLoader.load(background, "/bg.png");
        deskImage = ImageLoader.load(deskImage, "/desk.png");
        pointerImage = ImageLoader.load(pointerImage, "/pointer.png");
        headIcon = ImageLoader.load(headIcon, "/headicon.png");
        waitImage = ImageLoader.load(waitImage, "/wait.png");
    }

    private void loadWaitImages() {
        raiseHandImage = ImageLoader.load(raiseHandImage, "/raisehand.png");
        returnImage = ImageLoader.load(returnImage, "/return.png");
        cmfImage = ImageLoader.load(cmfImage, "/cmf.png");
        background = ImageLoader.load(background, "/bg.png");
        headIcon = ImageLoader.load(headIcon, "/headicon.png");
        handUpImage = ImageLoader.load(handUpImage, "/handup.png");
        duelImage = ImageLoader.load(duelImage, "/duizhan.png");
        winLoseImage = ImageLoader.load(winLoseImage, "/winandlose.png");
        waitImage = ImageLoader.load(waitImage, "/wait.png");
        // Ready flags and handUp are cleared on every entry, so update cannot start a game from
        // flags left over from an earlier match.
        GameConfig.ownPlayer[5] = "0";
        GameConfig.rivalPlayer[5] = "0";
        GameConfig.handUp = 0;
    }

    public final void showServerList() {
        // Every show* method keeps this order: reset the session, load images, set mode, then make
        // the hall screen current.
        NetworkThread.session.reset();
        loadServerListImages();
        GameConfig.mode = 6;
        host.currentScreen = host.hallScreen;
    }

    public final void showRoomList() {
        NetworkThread.session.reset();
        loadRoomListImages();
        GameConfig.mode = 7;
        host.currentScreen = host.hallScreen;
    }

    public final void showSeatList() {
        NetworkThread.session.reset();
        loadSeatListImages();
        GameConfig.mode = 8;
        host.currentScreen = host.hallScreen;
    }

    public final void showWaitingScreen() {
        NetworkThread.session.reset();
        loadWaitImages();
        GameConfig.mode = 9;
        host.currentScreen = host.hallScreen;
    }

    /**
     * The waiting screen after an online match, with GameConfig.duelState set to the result (1 win,
     * 0 lose) and the ready flags cleared, so a rematch is one key away.
     */
    public final void showResult() {
        showWaitingScreen();
        GameConfig.duelState = GameConfig.gameResult;
    }

    private boolean isLoading() {
        // Loading is signalled only by loadData being non-null, not by its contents.
        if (GameConfig.loadData == null) {
            return false;
        }
        return true;
    }

    private void drawProgress(Graphics g, String text) {
        // Anchor 17 is TOP|HCENTER and 65 below is BASELINE|HCENTER.
        g.drawImage(waitImage, GameConfig.screenWidth / 2, 28, 17);
        g.setColor(255, 0, 0);
        g.drawString(text, GameConfig.screenWidth / 2, 60, 65);
        g.drawRect(33, 50, 109, 8);
        g.setColor(255, 255, 255);
        // The bar's width is (frameCount % 13) * 9, cycling 0 to 108, which stays inside the
        // outline drawn from x 33 with width 109.
        g.fillRect(34, 51, (host.frameCount % 13) * 9, 7);
    }

    private void drawServerList(Graphics g) {
        g.drawImage(background, 0, 0, 0);
        g.setColor(16737792);
        Font titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(titleFont);
        g.drawString("服务器列表", GameConfig.screenWidth / 2, 2,
            Graphics.TOP | Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL));
        if (GameConfig.serverCount > 0) {
            g.setColor(16777215);
            // Rows start at y 50 and step by the bold font's height; the count is placed 7 px
            // after the name's width measured with that bold font, though names are drawn in
            // italic.
            int y = 50;
            for (int j = 0; j < GameConfig.serverNames.length; j++) {
                int textX = 0;
                g.drawString(GameConfig.serverNames[j], 33, y,
                    Graphics.TOP | Graphics.LEFT);
                int playerX = 33 + (titleFont.stringWidth(GameConfig.serverNames[j]) + 7);
                g.drawString(GameConfig.serverPlayers[j] + "人", playerX, y,
                    Graphics.TOP | Graphics.LEFT);
                y += titleFont.getHeight();
            }
            // Cursor y matches the row of serverIndex using the same step as the rows.
            host.drawCursor(g, 20, 50 + titleFont.getHeight() * GameConfig.serverIndex, 12, pointerImage, 0);
            // Anchor 36 is BOTTOM|LEFT for the ok button; the return button uses 40, BOTTOM|RIGHT.
            g.drawImage(okImage, 0, GameConfig.screenHeight - 3, 36);
        } else {
            drawProgress(g, "请求服务器列表");
            g.drawImage(cmfImage, 5, GameConfig.screenHeight - 3, 36);
            String[] info = new String[1];
            info[0] = message;
            NetworkThread.session.drawTextBox(g, info, 25, 75, 130);
        }
        g.drawImage(returnImage, GameConfig.screenWidth, GameConfig.screenHeight - 3, 40);
    }

    private void drawRoomList(Graphics g) {
        int mapY = 0;

        g.drawImage(background, 0, 0, 0);
        g.drawImage(returnImage, GameConfig.screenWidth, GameConfig.screenHeight - 3, 40);
        g.setColor(16737792);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("房间列表", GameConfig.screenWidth / 2, 2,
            Graphics.TOP | Graphics.HCENTER);

        if (GameConfig.roomCount > 0) {
            g.drawImage(okImage, 0, GameConfig.screenHeight - 3, 36);
            if (xPositions == null || yPositions == null) {
                // Three columns from (26, 45), 46 px apart across and 39 px down.
                layoutPositions(26, 45, 46, 39, 3, GameConfig.roomCount);
            }
            g.setColor(0);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL));
            String roomTypeString;
            // Types 0 and 1 get fixed labels; any other value is put in front of the label text,
            // e.g. 2 gives "2双倍房间".
            if (GameConfig.roomTypes[GameConfig.roomIndex] == 0) {
                roomTypeString = "练手房";
            } else if (GameConfig.roomTypes[GameConfig.roomIndex] == 1) {
                roomTypeString = "普通房间";
            } else {
                roomTypeString = GameConfig.roomTypes[GameConfig.roomIndex]
                    + "双倍房间";
            }
            String playerString = roomTypeString + "   " + GameConfig.roomPlayers[GameConfig.roomIndex] + "人";
            g.drawString(playerString, GameConfig.screenWidth / 2,
                203, Graphics.BASELINE | Graphics.HCENTER);
            int viewportClipX = 26;
            int viewportClipY = 45;
            int viewportWidth = 138;
            int viewportHeight = 117;
            // The 138x117 viewport holds exactly three rows of 39 px.
            g.setClip(viewportClipX, viewportClipY, viewportWidth, viewportHeight);
            // 按每页 9 个房间（3 行，行高 39）滚动
            mapY = 0
                - (GameConfig.roomIndex - GameConfig.roomIndex % 9) / 9 * 3 * 39;
            // The translation stays in effect for the cursor drawn below, so its coordinates from
            // xPositions/yPositions line up with the scrolled grid.
            g.translate(0, mapY);
            for (int j = 0; j < GameConfig.roomCount; j++) {
                g.drawImage(roomImage, xPositions[j], yPositions[j], 0);
                // Room number centred 22 px right of the cell's left edge and 12 px down.
                g.drawString(String.valueOf(j), xPositions[j] + 22,
                    yPositions[j] + 12, 17);
            }
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            host.drawCursor(g, xPositions[GameConfig.roomIndex] + 10,
                yPositions[GameConfig.roomIndex] - 13, 12, pointerImage, 1);
        } else {
            drawProgress(g, "请求房间列表");
            g.drawImage(cmfImage, 5, GameConfig.screenHeight - 3, 36);
            String[] info = new String[1];
            info[0] = GameConfig.getText((byte) 0);
            NetworkThread.session.drawTextBox(g, info, 25, 75, 130);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    private void drawSeatList(Graphics g) {
        int mapY = 0;
        int pageRow = 0;

        g.drawImage(background, 0, 0, 0);
        g.drawImage(returnImage, GameConfig.screenWidth, GameConfig.screenHeight - 3, 40);
        g.setColor(16737792);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("座位列表", GameConfig.screenWidth / 2, 2,
            Graphics.TOP | Graphics.HCENTER);
        g.setColor(16777215);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL));

        if (GameConfig.seatCount > 0) {
            g.drawImage(okImage, 0, GameConfig.screenHeight - 3, 36);
            // Shows the name of the occupant under the cursor on the chosen side; "-1" means
            // nothing is drawn.
            if (GameConfig.side == 1) {
                if (!GameConfig.leftSeatNames[GameConfig.selectedSeat].equals("-1")) {
                    g.drawString(GameConfig.leftSeatNames[GameConfig.selectedSeat], GameConfig.screenWidth / 2,
                        203, Graphics.BASELINE | Graphics.HCENTER);
                }
            } else if (!GameConfig.rightSeatNames[GameConfig.selectedSeat].equals("-1")) {
                g.drawString(GameConfig.rightSeatNames[GameConfig.selectedSeat], GameConfig.screenWidth / 2,
                    203, Graphics.BASELINE | Graphics.HCENTER);
            }
            if (xPositions == null || yPositions == null) {
                // Two desks per row from (22, 47), 69 px apart across and 38 px down.
                layoutPositions(22, 47, 69, 38, 2, GameConfig.seatCount);
            }
            g.setColor(0, 0, 0);
            int clipX = 22;
            int clipY = 47;
            int clipWidth = 138;
            int clipHeight = 114;
            // The 138x114 clip holds exactly three desk rows of 38 px.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            // 按每页 6 张桌子（3 行，行高 38）滚动
            pageRow = (GameConfig.selectedSeat - GameConfig.selectedSeat % 6) / 6;
            mapY = 0 - pageRow * 38 * 3;
            g.translate(0, mapY);
            for (int j = 0; j < GameConfig.seatCount; j++) {
                g.drawImage(deskImage, xPositions[j], yPositions[j], 0);
                g.drawString(String.valueOf(j), xPositions[j] + 30,
                    yPositions[j] + 2, 17);
            }
            // 绘制左右席头像
            for (int j = 0; j < GameConfig.seatCount; j++) {
                // Heads are drawn only for occupied seats on the visible page, y in [47 +
                // page*114, 161 + page*114); each gets a 16x27 clip, a background repaint at
                // page*114 that cancels the translation, then headIcon shifted left by frame*16 so
                // the frame-th 16 px cell shows.
                if (GameConfig.leftHeadFrames[j] != -1 && yPositions[j] < 161 + pageRow * 38 * 3
                    && yPositions[j] >= 47 + pageRow * 38 * 3) {
                    g.setClip(xPositions[j], yPositions[j] - 3, 16, 27);
                    g.drawImage(background, 0, pageRow * 38 * 3, 0);
                    g.drawImage(headIcon, xPositions[j] - GameConfig.leftHeadFrames[j] * 16,
                        yPositions[j] + 2, 20);
                }
                if (GameConfig.rightHeadFrames[j] != -1 && yPositions[j] < 161 + pageRow * 38 * 3
                    && yPositions[j] >= 47 + pageRow * 38 * 3) {
                    // The right-hand seat sits 46 px right of the desk's left edge.
                    g.setClip(xPositions[j] + 46, yPositions[j] - 3, 16, 27);
                    g.drawImage(background, 0, pageRow * 38 * 3, 0);
                    g.drawImage(headIcon, xPositions[j] + 46 - GameConfig.rightHeadFrames[j] * 16,
                        yPositions[j] + 2, 20);
                }
            }
            if (GameConfig.selectedSeat >= 0) {
                // Cursor sits 3 px in for the left seat and 50 px in for the right seat.
                if (GameConfig.side == 1) {
                    host.drawCursor(g, xPositions[GameConfig.selectedSeat] + 3, yPositions[GameConfig.selectedSeat] - 13,
                        12, pointerImage, 1);
                } else {
                    host.drawCursor(g, xPositions[GameConfig.selectedSeat] + 50, yPositions[GameConfig.selectedSeat] - 13,
                        12, pointerImage, 1);
                }
            }
        } else {
            drawProgress(g, "请求座位列表");
            g.drawImage(cmfImage, 5, GameConfig.screenHeight - 3, 36);
            String[] info = new String[1];
            info[0] = GameConfig.getText((byte) 0);
            NetworkThread.session.drawTextBox(g, info, 25, 75, 130);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    private void drawWaitingOpponent(Graphics g) {
        g.drawImage(background, 0, 0, 0);
        g.setColor(16737792);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("等待对手", GameConfig.screenWidth / 2, 2,
            Graphics.TOP | Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL));
        // A null first entry, set by loadSeatListImages, means player data has not arrived, so
        // progress is shown.
        if (GameConfig.ownPlayer[0] != null) {
            if (GameConfig.duelState == -1) {
                g.drawImage(duelImage, 42, 41, 0);
            } else if (GameConfig.duelState == 1) {
                g.setClip(42, 41, 88, 31);
                // Result 1 shows the left 88 px of winLoseImage; for result 0 the image is drawn
                // at x -46, so the clip from 42 shows its part starting 88 px in.
                g.drawImage(winLoseImage, 42, 41, 0);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            } else if (GameConfig.duelState == 0) {
                g.setClip(42, 41, 88, 31);
                g.drawImage(winLoseImage, -46, 41, 0);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }
            g.setColor(16777215);
            // ownPlayer is drawn on the side given by GameConfig.side and rivalPlayer on the
            // other one.
            if (GameConfig.side == 1) {
                drawPlayerLeft(g, GameConfig.ownPlayer);
                // Marks the local raised hand even before the own ready flag reads "1".
                if (GameConfig.handUp == 1) {
                    g.setClip(60, 77, 15, 16);
                    g.drawImage(handUpImage, 60, 77, 0);
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                }
            } else if (GameConfig.side == 2) {
                drawPlayerRight(g, GameConfig.ownPlayer);
                if (GameConfig.handUp == 1) {
                    g.setClip(97, 77, 15, 16);
                    g.drawImage(handUpImage, 82, 77, 0);
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                }
            }
            // An absent rival is null or "-1"; then only the own player is drawn, and the
            // raise-hand button appears either way.
            if (GameConfig.rivalPlayer[0] == null || GameConfig.rivalPlayer[0].equals("-1")) {
                g.drawImage(raiseHandImage, 0, GameConfig.screenHeight - 3, 36);
            } else {
                if (GameConfig.side == 1) {
                    drawPlayerRight(g, GameConfig.rivalPlayer);
                } else if (GameConfig.side == 2) {
                    drawPlayerLeft(g, GameConfig.rivalPlayer);
                }
                g.drawImage(raiseHandImage, 0, GameConfig.screenHeight - 3, 36);
            }
        } else {
            drawProgress(g, "等待对手");
            g.drawImage(cmfImage, 5, GameConfig.screenHeight - 3, 36);
            String[] info = new String[1];
            info[0] = GameConfig.getText((byte) 0);
            NetworkThread.session.drawTextBox(g, info, 25, 75, 130);
        }
        g.drawImage(returnImage, GameConfig.screenWidth, GameConfig.screenHeight - 3, 40);
    }

    private void drawPlayerLeft(Graphics g, String[] playerInfo) {
        // Index 2 holds the head frame as a decimal string; a non-number there throws, which paint
        // catches, so the rest of the screen is skipped.
        g.setClip(33, 73, 16, 15);
        g.drawImage(headIcon, 33 - Integer.parseInt(playerInfo[2]) * 16, 73, 0);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawString(playerInfo[0], 46, 101,
            Graphics.TOP | Graphics.HCENTER);
        g.drawString(playerInfo[3], 45, 115,
            Graphics.TOP | Graphics.HCENTER);
        g.drawString(playerInfo[4], 45, 129,
            Graphics.TOP | Graphics.HCENTER);
        // Index 5 "1" is the ready flag, drawn as the raised-hand mark.
        if (playerInfo[5].equals("1")) {
            g.setClip(60, 77, 15, 16);
            g.drawImage(handUpImage, 60, 77, 0);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
    }

    private void drawPlayerRight(Graphics g, String[] playerInfo) {
        g.setClip(118, 73, 16, 15);
        g.drawImage(headIcon, 118 - Integer.parseInt(playerInfo[2]) * 16, 73, 0);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawString(playerInfo[0], 125, 101,
            Graphics.TOP | Graphics.HCENTER);
        g.drawString(playerInfo[3], 130, 115,
            Graphics.TOP | Graphics.HCENTER);
        g.drawString(playerInfo[4], 130, 129,
            Graphics.TOP | Graphics.HCENTER);
        if (playerInfo[5].equals("1")) {
            g.setClip(97, 77, 15, 16);
            g.drawImage(handUpImage, 82, 77, 0);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
    }

    /**
     * Lays items out row by row, e.g. 7 items in 3 columns: fullRows 2 fills indices 0 to 5, and
     * index 6 lands at startX, startY + 2*stepY.
     */
    private void layoutPositions(int startX, int startY, int stepX, int stepY, int maxColumns, int totalItems) {
        xPositions = new int[totalItems];
        yPositions = new int[totalItems];

        int fullRows = totalItems / maxColumns;

        for (int rowIndex = 0; rowIndex < fullRows; rowIndex++) {
            for (int colIndex = 0; colIndex < maxColumns; colIndex++) {
                xPositions[rowIndex * maxColumns + colIndex] = startX + colIndex * stepX;
                yPositions[rowIndex * maxColumns + colIndex] = startY + rowIndex * stepY;
            }
        }

        // 最后一行未排满的剩余项
        for (int index = totalItems - totalItems % maxColumns; index < totalItems; index++) {
            xPositions[index] = startX + (index - fullRows * maxColumns) * stepX;
            yPositions[index] = startY + fullRows * stepY;
        }
    }
}
