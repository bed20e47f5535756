/*
 * Runs the falling-block game screen: a difficulty menu, the play loop, and an end/pause banner,
 * chosen by the byte state (0 menu, 1 playing, 4 after the stack tops out, 5 paused from play).
 * Drawing and game timing share one path: each paint while playing advances a tick counter and
 * moves or locks the falling piece through BlockMover and Board. The key handlers move the piece,
 * move a menu cursor or change state. Online, paint also checks every 3.5 s whether to queue the
 * board for sending through GameConfig.sendData and NetworkThread, and reads
 * GameConfig.receivedData to redraw the rival's board and apply items the rival sent. Items become
 * effects in applyAttack, which queues row changes that afterDrop applies when the next piece
 * locks.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {
  private GameHost host;

  /**
   * Screen mode: 0 difficulty menu, 1 playing, 4 banner after the new piece cannot enter, 5 banner
   * opened by pausing; paint and both key handlers branch on it.
   */
  private byte state;
  private Image blockBgImage;
  private Image bannerBgImage;
  private Image bannerOImage;
  private Image nanduImage;
  private Image timeImage;
  private Image selectItemImage;
  private Image netTopImage;
  private Image okImage;
  private Image returnImage;
  private int subIndex;
  private int difficulty;
  private int cursorIndex;
  private BlockMover blocks;
  private Board board;
  private Board rivalBoard;
  /**
   * When true, the next playing paint clears the 110x187 play area and redraws board rows 1 to 17,
   * then resets it.
   */
  private boolean redraw;
  private int level;
  private int score;
  private int levelBonus;
  private int levelPoints;
  /**
   * Paints since the piece last stepped down; drawGame resets it to 0 after each step.
   */
  private int tickCount;
  /**
   * Paints per drop step, usually 11 - level % 11, so level 1 gives 10 and level 10 gives 1; 0
   * makes every paint a step.
   */
  private int dropInterval;
  /**
   * Rival board characters, two per row, decoded by applyRivalData and set back to null after use.
   */
  private char[] rivalCells;
  private long nowTime;
  private long startTime;
  /**
   * Newest received message that applyRivalData decodes; parseNetData keeps only the last message
   * of each batch.
   */
  private String rivalData;
  /**
   * The last string written to GameConfig.sendData, compared by sendStatus before it queues
   * another send.
   */
  private String lastSent = "";
  /**
   * While false, drawMenu calls initGame, so a new game starts fresh the next time the menu is
   * painted.
   */
  private boolean initialized;
  /**
   * Rows queued to push onto the own board; applyAttack adds to it and afterDrop applies and
   * clears it at the next lock.
   */
  private int rowsToAdd;
  private int rowsToRemove;
  private Random random;
  /**
   * Rows cleared since the last spawned item; drawScore adds the row count and drawGame spends 4
   * of it per item.
   */
  private int combo;
  /**
   * Items chosen to send, one per decimal digit in the order picked; sendStatus sends it as four
   * digits and resets it.
   */
  private int itemsToSend;
  /**
   * Counted up by tick while playing; applyAttack ends the speed effect once it passes 200.
   */
  private int speedTimer;
  private boolean speedUp;
  /**
   * Same as speedTimer, for the slow effect started by item 8.
   */
  private int slowTimer;
  private boolean slowDown;
  private byte effectType;
  /**
   * Set by item 9; afterDrop then resets the own board at the next lock.
   */
  private boolean pendingClear;
  /**
   * Alternates 0 and 1 every 200 ms to make the item cursor frame grow and shrink.
   */
  private int blinkPhase = 0;
  private long blinkTime;
  /**
   * True while the online quit confirmation is shown; left and right then toggle confirmSel
   * instead of moving the piece.
   */
  private boolean confirming;
  private Image confirmImage;
  private Image confirmSjImage;
  /**
   * Confirmation choice, 0 or 1; 1 leaves the game, 0 closes the overlay.
   */
  private int confirmSel;
  private long lastNetTime;

  public GameScreen(GameHost host) {
    this.host = host;
  }

  /**
   * Drops every image reference and the rival cell buffer so they can be collected; each draw path
   * reloads images it finds null, so calling this on a state change is what makes the next screen
   * load its own images.
   */
  public final void releaseResources() {
    this.okImage = null;
    this.returnImage = null;
    this.blockBgImage = null;
    this.nanduImage = null;
    this.netTopImage = null;
    this.timeImage = null;
    this.bannerBgImage = null;
    this.bannerOImage = null;
    this.selectItemImage = null;
    this.confirmImage = null;
    this.confirmSjImage = null;
    this.rivalCells = null;
    Runtime.getRuntime().gc();
  }

  /**
   * Resets the main menu, marks this screen for a fresh initGame and hands control back to the
   * main menu.
   */
  public final void returnToMenu() {
    this.host.mainMenu.reset();
    this.state = 0;
    this.initialized = false;
    GameConfig.menuState = 10;
    this.host.currentScreen = this.host.mainMenu;
  }

  public final void handleKey(int keyCode) {
    int action = this.host.toGameAction(keyCode);
    // Moves only act on frames where frameCount is a multiple of 3; key events on other frames are
    // ignored.
    if (this.state == 1 && this.host.frameCount % 3 == 0) {
      if (action == Canvas.RIGHT) {
        if (this.confirming || this.blocks.canMoveRight()) {
          if (!this.confirming) {
            this.blocks.moveRight();
            return;
          }

          this.confirmSel = (this.confirmSel + 1) % 2;
          return;
        }
      } else if (action == Canvas.LEFT) {
        // Left and down also need the piece row above 0, so a piece still entering from the top
        // can only move right or rotate.
        if (this.confirming || this.blocks.canMoveLeft() && this.blocks.getRow() > 0) {
          if (!this.confirming) {
            this.blocks.moveLeft();
            return;
          }

          this.confirmSel = (this.confirmSel + 1) % 2;
          return;
        }
      } else if (action == Canvas.DOWN) {
        if (this.blocks.canMoveDown() && this.blocks.getRow() > 0) {
          this.blocks.moveDown();
          return;
        }
      } else if (keyCode == Canvas.KEY_NUM0 && this.blocks.canMoveDown()) {
        this.dropInterval = 0;
        this.host.frameDelay = 3;
        return;
      }
    } else if (this.state == 0) {
      if (keyCode == -6) {
        if (this.difficulty == 0) {
          // levelBonus is (level - 1) * 1000, so every difficulty needs 1000 points for its first
          // level-up in updateLevel.
          this.levelBonus = 0;
          this.level = 1;
        } else if (this.difficulty == 1) {
          this.levelBonus = 3000;
          this.level = 4;
        } else if (this.difficulty == 2) {
          this.levelBonus = 6000;
          this.level = 7;
        }

        // Level 1 gives interval 10, level 4 gives 7 and level 7 gives 4 paints per step.
        this.dropInterval = 11 - this.level % 11;
        this.redraw = true;
        this.startTime = System.currentTimeMillis();
        this.state = 1;
        this.host.frameDelay = 35;
        // Frees the menu images now that play begins.
        this.releaseResources();
        return;
      }

      // Difficulty cycles 0 to 2 and wraps at both ends; releasing images makes drawMenu reload
      // them for the next paint.
      if (action == Canvas.DOWN) {
        if (this.difficulty < 2) {
          ++this.difficulty;
        } else {
          this.difficulty = 0;
        }

        this.releaseResources();
        return;
      }

      if (action == Canvas.UP) {
        if (this.difficulty > 0) {
          --this.difficulty;
        } else {
          this.difficulty = 2;
        }

        this.releaseResources();
        return;
      }

      // Leaves to the main menu and drops both boards and the piece mover.
      if (keyCode == -7) {
        this.score = 0;
        this.level = 0;
        this.host.mainMenu.open();
        this.board = null;
        this.rivalBoard = null;
        this.blocks = null;
        this.releaseResources();
        return;
      }
    } else if (this.state == 4 || this.state == 5) {
      // Forces a full board redraw on the next playing paint, which removes the banner if play
      // resumes.
      this.redraw = true;
      if (action == Canvas.DOWN) {
        if (this.subIndex < 2) {
          ++this.subIndex;
        } else {
          this.subIndex = 0;
        }
      } else if (action == Canvas.UP) {
        if (this.subIndex > 0) {
          --this.subIndex;
        } else {
          this.subIndex = 2;
        }
      }

      // Option 0 starts a new game from state 4 or resumes from state 5, option 1 returns to the
      // main menu, option 2 quits.
      if (keyCode == -6 || action == Canvas.FIRE) {
        if (this.subIndex == 0) {
          if (this.state == 4) {
            this.state = 0;
            this.initialized = false;
            this.board = null;
            this.blocks = null;
            this.rivalBoard = null;
            this.releaseResources();
            return;
          }

          this.releaseResources();
          this.state = 1;
          this.host.frameDelay = 35;
          return;
        }

        if (this.subIndex == 1) {
          this.score = 0;
          this.level = 0;
          this.host.mainMenu.open();
          this.board = null;
          this.blocks = null;
          this.rivalBoard = null;
          this.releaseResources();
          return;
        }

        this.releaseResources();
        this.board = null;
        this.blocks = null;
        this.rivalBoard = null;
        this.host.midlet.quit();
      }

    }
  }

  /**
   * Synchronized with sendStatus, applyRivalData and afterDrop, which also read or change the item
   * and row counters.
   */
  public final synchronized void handleGameKey(int keyCode) {
    int action = this.host.toGameAction(keyCode);
    if (this.state == 1) {
      if (action == Canvas.UP) {
        if (this.blocks.canRotate()) {
          this.blocks.rotate();
          return;
        }
      } else {
        // Online, this key opens the quit confirmation; offline it pauses into state 5.
        if (keyCode == -7) {
          if (GameConfig.online) {
            this.confirming = true;
            return;
          }

          this.releaseResources();
          this.state = 5;
          return;
        }

        int item;
        // Cycles the item cursor through board.items and wraps to 0 after the last one.
        if (keyCode == Canvas.KEY_STAR) {
          ++this.cursorIndex;
          if (this.cursorIndex > this.board.items.size() - 1) {
            this.cursorIndex = 0;
            return;
          }
        } else if (keyCode == Canvas.KEY_NUM1 && GameConfig.online) {
          if (this.board.items.size() > 0) {
            item = Integer.parseInt((String)this.board.items.elementAt(this.cursorIndex));
            this.board.items.removeElementAt(this.cursorIndex);
            this.itemsToSend = this.itemsToSend * 10 + item;
            this.cursorIndex = 0;
            return;
          }
        } else if (keyCode == Canvas.KEY_NUM3) {
          if (this.board.items.size() > 0) {
            item = Integer.parseInt((String)this.board.items.elementAt(this.cursorIndex));
            this.board.items.removeElementAt(this.cursorIndex);
            this.applyAttack(item);
            this.cursorIndex = 0;
            return;
          }
        } else if (keyCode == -6 && this.confirming) {
          // Choice 1 leaves to the main menu and queues command 13; choice 0 closes the overlay
          // and repaints the board over it.
          if (this.confirmSel == 1) {
            this.host.mainMenu.open();
            this.board = null;
            this.rivalBoard = null;
            this.blocks = null;
            NetworkThread.enqueueCommand((byte)13);
            return;
          }

          this.confirming = false;
          this.redraw = true;
        }
      }
    }

  }

  /**
   * Outside play, a frame delay of 180 slows the loop; during play it counts the effect timers
   * that applyAttack checks.
   */
  public final void tick() {
    if (this.state != 1) {
      this.host.frameDelay = 180;
    } else {
      ++this.speedTimer;
      ++this.slowTimer;
    }

    // parseNetData sets endFlag; "88" opens the result screen, any other value opens the
    // disconnected screen.
    if (GameConfig.endFlag != null) {
      if (GameConfig.endFlag.equals("88")) {
        this.host.hallScreen.showResult();
        this.board = null;
        this.rivalBoard = null;
        this.blocks = null;
        GameConfig.endFlag = null;
        return;
      }

      this.host.mainMenu.showDisconnected();
      this.board = null;
      this.rivalBoard = null;
      this.blocks = null;
    }

  }

  public final void paint(Graphics graphics) {
    if (this.state == 0) {
      this.drawMenu(graphics);
    } else if (this.state == 1) {
      if (this.redraw) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 110, 187);

        for(int row = 1; row < 18; ++row) {
          this.board.drawRow(graphics, row);
        }

        this.redraw = false;
      }

      // Errors in one frame's game step are printed and the next paint carries on.
      try {
        this.drawGame(graphics);
      } catch (Exception e) {
        System.out.println("gameRunTime!!");
      }

      try {
        if (GameConfig.online) {
          // Sends are at most 3500 ms apart; sendStatus decides whether the board or a keep-alive
          // goes out.
          if (System.currentTimeMillis() - this.lastNetTime > 3500L) {
            this.lastNetTime = System.currentTimeMillis();
            this.sendStatus();
          }

          if (GameConfig.receivedData != null && GameConfig.receivedData != "") {
            // Order matters: parseNetData picks the newest message into rivalData, applyRivalData
            // decodes it into rivalBoard, then rivalBoard is drawn.
            this.parseNetData();
            this.applyRivalData();
            this.rivalBoard.draw(graphics);
          }
        }
      } catch (Exception e) {
        System.out.println(" game net work wrong!! ");
      }

      if (this.confirming) {
        if (this.confirmImage == null || this.confirmSjImage == null) {
          this.loadImages();
        }

        graphics.drawImage(this.confirmImage, 10, 80, 0);
        // The selector sits at x 23 for choice 0 and x 68 for choice 1.
        graphics.drawImage(this.confirmSjImage, 23 + this.confirmSel * 45, 110, 0);
      }
    } else if (this.state == 4 || this.state == 5) {
      if (this.bannerBgImage == null || this.bannerOImage == null || this.selectItemImage == null) {
        this.loadImages();
      }

      if (this.state == 4) {
        this.score = 0;
        this.level = 1;
      }

      // Online, the end banner is never shown; the game ends at the result screen, while a pause
      // banner still draws.
      if (GameConfig.online && this.state != 5) {
        this.board = null;
        this.rivalBoard = null;
        this.blocks = null;
        this.releaseResources();
        this.host.hallScreen.showResult();
      } else {
        this.drawBannerMenu(graphics);
      }
    }

    // Offline, the elapsed time and level are redrawn on every playing or paused frame.
    if (!GameConfig.online && (this.state == 1 || this.state == 5)) {
      this.drawTimer(graphics);
      this.drawLevel(graphics);
    }

    graphics.setColor(0, 0, 0);
    graphics.fillRect(119, 21, 48, 15);
  }

  /**
   * Resets every per-game field, clears queued network commands and buffers, builds both boards
   * and the piece mover, and spawns the first piece; drawMenu calls it once per game while
   * initialized is false.
   */
  private void initGame() {
    this.score = 0;
    this.level = 0;
    this.dropInterval = 10;
    this.rivalCells = null;
    this.difficulty = 0;
    this.subIndex = 0;
    this.cursorIndex = 0;
    this.rowsToAdd = 0;
    this.rowsToRemove = 0;
    this.combo = 0;
    this.itemsToSend = 0;
    this.speedTimer = 0;
    this.speedUp = false;
    this.slowTimer = 0;
    this.slowDown = false;
    this.effectType = 0;
    this.pendingClear = false;
    this.confirming = false;
    NetworkThread.clearCommands();
    GameConfig.receivedData = "";
    this.rivalData = "";
    GameConfig.sendData = "";
    this.random = new Random();
    this.redraw = false;
    this.board = new Board(1);
    this.blocks = new BlockMover(this.board);
    this.rivalBoard = new Board(2);
    this.board.reset();
    this.rivalBoard.reset();
    this.blocks.nextPiece();
    this.initialized = true;
    this.lastNetTime = System.currentTimeMillis();
  }

  /**
   * Picks which images to load from state and online: the menu set in state 0, otherwise the
   * confirmation images online or the banner images offline.
   */
  private void loadImages() {
    if (this.state == 0) {
      this.blockBgImage = ImageLoader.load(this.blockBgImage, "/blockbg.png");
      if (GameConfig.online) {
        this.netTopImage = ImageLoader.load(this.netTopImage, "/net_top.png");
      } else {
        this.nanduImage = ImageLoader.load(this.nanduImage, "/nandu.png");
        this.timeImage = ImageLoader.load(this.timeImage, "/time.png");
      }

      this.okImage = ImageLoader.load(this.okImage, "/ok.png");
      this.returnImage = ImageLoader.load(this.returnImage, "/return.png");
    } else if (GameConfig.online) {
      this.confirmImage = ImageLoader.load(this.confirmImage, "/confirmback.png");
      this.confirmSjImage = ImageLoader.load(this.confirmSjImage, "/confirmback_sj.png");
    } else {
      this.bannerBgImage = ImageLoader.load(this.bannerBgImage, "/banner_bg.png");
      this.bannerOImage = ImageLoader.load(this.bannerOImage, "/banner_o.png");
      this.selectItemImage = ImageLoader.load(this.selectItemImage, "/select_item.png");
    }

  }

  /**
   * Cells are 11 px: 16 horizontal and 9 vertical lines cut the 110 px wide area into 10 columns.
   */
  private void drawGrid(Graphics graphics) {
    graphics.setColor(5397);

    int line;
    for(line = 1; line < 17; ++line) {
      graphics.drawLine(0, 11 * line, 110, 11 * line);
    }

    for(line = 1; line < 10; ++line) {
      graphics.drawLine(11 * line, 0, 11 * line, 185);
    }

  }

  /**
   * Runs on every paint in state 0, so it resets score and tickCount each frame until the player
   * starts.
   */
  private void drawMenu(Graphics graphics) {
    if (!this.initialized) {
      this.initGame();
    }

    graphics.setColor(0);
    graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    if (!GameConfig.online) {
      if (this.blockBgImage == null || this.nanduImage == null || this.timeImage == null || this.okImage == null || this.returnImage == null) {
        this.loadImages();
      }
    } else if (this.blockBgImage == null || this.netTopImage == null || this.okImage == null || this.returnImage == null) {
      this.loadImages();
    }

    graphics.drawImage(this.blockBgImage, 0, 0, 0);
    if (!GameConfig.online) {
      graphics.drawImage(this.nanduImage, 118, 58, 0);
      graphics.drawImage(this.timeImage, 118, 5, 0);
    } else {
      graphics.drawImage(this.netTopImage, 118, 5, 0);
      graphics.fillRect(118, 20, 50, 66);
      GameConfig.sendData = "";
      this.rivalData = "";
      this.rivalCells = null;
      this.rowsToAdd = 0;
    }

    graphics.setColor(0);
    graphics.fillRect(0, 0, 110, 187);
    this.drawGrid(graphics);
    this.score = 0;
    this.drawScore(graphics);
    this.tickCount = 0;
    this.dropInterval = 11 - this.level % 11;
    if (!GameConfig.online) {
      this.drawMenuOptions(graphics);
    } else {
      // online games skip the difficulty choice and start right away
      graphics.drawImage(this.returnImage, GameConfig.screenWidth, GameConfig.screenHeight - 2, 40);
      graphics.drawImage(this.okImage, 0, GameConfig.screenHeight - 2, 36);
      this.level = 3;
      this.dropInterval = 11 - this.level % 11;
      this.levelBonus = 2000;
      this.state = 1;
      this.host.frameDelay = 35;
    }
  }

  /**
   * Draws the piece each paint and, once tickCount reaches dropInterval, steps it down one row or
   * locks it.
   */
  private void drawGame(Graphics graphics) {
    this.drawGrid(graphics);
    this.blocks.drawPiece(graphics);
    this.blocks.drawNextPiece(graphics);
    this.blocks.drawOverlay(graphics);
    ++this.tickCount;
    if (this.tickCount >= this.dropInterval) {
      if (this.blocks.canMoveDown()) {
        this.blocks.moveDown();
        this.blocks.drawPiece(graphics);
      } else {
        // The row is read before lock, since placePiece needs where the piece came to rest.
        int row = this.blocks.getRow();
        this.blocks.lock();
        if (this.board.placePiece(graphics, row)) {
          this.board.removeFullRows(graphics);
          this.drawScore(graphics);
          // Each 4 combo points buy one item; a combo of 6 spawns one item and keeps 2.
          if (this.combo > 3) {
            this.combo -= 4;
            this.spawnItem();
          }

          this.board.draw(graphics);
          Runtime.getRuntime().gc();
        }

        // Runs after every lock even when placePiece returns false, so queued rows and the next
        // piece are always handled.
        this.afterDrop(graphics);
      }

      this.tickCount = 0;
    }

    // Clears the item strip below the board on every paint before the pending items are drawn.
    graphics.setColor(16737792);
    graphics.fillRect(48, 192, 80, 14);
    if (this.board.items.size() > 0) {
      this.drawPending(graphics, this.board.items);
    }

  }

  // Received data is a list of messages, each prefixed by a two-digit length.
  private void parseNetData() {
    int pos = 0;
    boolean keepData = true;
    String message = null;

    while(pos < GameConfig.receivedData.length()) {
      // For example "05abcde" gives length 5 and message "abcde", and pos moves past both parts.
      int length = Integer.parseInt(GameConfig.receivedData.substring(pos, pos + 2));
      pos += 2;
      message = GameConfig.receivedData.substring(pos, pos + length);
      pos += length;

      try {
        int type;
        // The first two characters are the message type; type 77 ends the game and leaves
        // rivalData as it was.
        if ((type = Integer.parseInt(message.substring(0, 2))) == 77) {
          keepData = false;
          GameConfig.endFlag = "77";
          continue;
        }

        if (type == 88) {
          // In a type 88 message the digit at index 4 is the outcome and the digit at index 7 a
          // player id; outcome 0 means gameResult 0 if the id is this player's, outcome 1 the
          // reverse.
          byte outcome = (byte)Integer.parseInt(message.substring(4, 5));
          byte player = (byte)Integer.parseInt(message.substring(7, 8));
          if (outcome == 0) {
            if (player == GameConfig.playerId) {
              GameConfig.gameResult = 0;
            } else {
              GameConfig.gameResult = 1;
            }

            GameConfig.resultStep = 0;
          } else if (outcome == 1) {
            if (player == GameConfig.playerId) {
              GameConfig.gameResult = 1;
            } else {
              GameConfig.gameResult = 0;
            }

            GameConfig.resultStep = 0;
          }

          NetworkThread.enqueueCommand((byte)12);
          GameConfig.endFlag = "88";
        }
      } catch (Exception e) {
        System.out.println("tempFlag~~~");
      }
    }

    // Only the last message in the batch becomes rivalData.
    if (keepData) {
      this.rivalData = message;
    }

    GameConfig.receivedData = "";
  }

  private synchronized void sendStatus() {
    try {
      if (this.board.encodeState() != null && !this.lastSent.equals(this.board.encodeState())) {
        // The layout matches what applyRivalData reads on the other side: four item digits, then
        // lineCount, then the board encoding. padNumber keeps the leading digits, so an itemsToSend
        // of 12345 goes out as "1234".
        GameConfig.sendData = this.padNumber(this.itemsToSend, 4) + this.board.lineCount + this.board.encodeState();
        this.lastSent = GameConfig.sendData;
        // itemsToSend and lineCount are cleared once queued, so each item and line count goes out
        // once.
        NetworkThread.enqueueCommand((byte)11);
        this.itemsToSend = 0;
        this.board.lineCount = 0;
      } else if (GameConfig.commands.size() == 0) {
        NetworkThread.enqueueCommand((byte)10);
      }
    } catch (Exception e) {
      System.out.println("setSendMessage wrong!!");
    }

  }

  private synchronized void applyRivalData() {
    try {
      System.out.println("rivalData==" + this.rivalData);

      int row;
      int bits;
      int column;
      for(int index = 0; index < 4; ++index) {
        // Each of the first four characters is one item digit applied to this game; a 0 digit adds
        // no effect.
        this.applyAttack(Integer.parseInt(this.rivalData.substring(index, index + 1)));
      }

      // The fifth character is a row count added to rowsToAdd, so it only takes effect when
      // afterDrop runs at the next lock.
      this.rowsToAdd += Integer.parseInt(this.rivalData.substring(4, 5));
      this.rivalData = this.rivalData.substring(5, this.rivalData.length());
      if (this.rivalCells == null) {
        this.rivalCells = this.rivalData.toCharArray();
        this.rivalData = null;
      }

      // each row is two characters, each holding five cells as bits
      for(row = 0; row < 17; ++row) {
        // Characters are offsets from '0'; a bits value of 20 (binary 10100) gives cells 1, 0, 1,
        // 0, 0 for columns 1 to 5.
        bits = this.rivalCells[row * 2] - 48;

        for(column = 1; column < 6; ++column) {
          int cell = (bits >> 5 - column) % 2;
          this.rivalBoard.setCell(row + 1, column, cell);
        }

        bits = this.rivalCells[row * 2 + 1] - 48;

        for(column = 6; column < 11; ++column) {
          int cell = (bits >> 10 - column) % 2;
          this.rivalBoard.setCell(row + 1, column, cell);
        }
      }

      this.rivalCells = null;
      this.rivalData = "";
    } catch (Exception e) {
      // Cells kept from a failed message would stand in for every later one.
      this.rivalCells = null;
      System.out.println("set rivaldata wrong!!!");
    }

  }

  /**
   * Items 1 to 3 queue 1 to 3 rows to add, 5 to 7 queue rows to remove, 4 raises the level for a
   * while, 8 lowers it, and 9 clears the board at the next lock.
   */
  private void applyAttack(int item) {
    if (item == 1) {
      ++this.rowsToAdd;
    } else if (item == 2) {
      this.rowsToAdd += 2;
    } else if (item == 3) {
      this.rowsToAdd += 3;
    } else if (item == 4) {
      // The +5 is added only if no speed effect is active; another item 4 just restarts its timer.
      // Level 4 becomes 9, giving an interval of 2.
      if (!this.speedUp) {
        this.level += 5;
      }

      this.speedTimer = 0;
      this.speedUp = true;
      this.effectType = 1;
      // Above level 10 the interval would wrap back to the slow end.
      this.dropInterval = 11 - Math.min(this.level, 10);
    } else if (item == 5) {
      ++this.rowsToRemove;
    } else if (item == 6) {
      this.rowsToRemove += 2;
    } else if (item == 7) {
      this.rowsToRemove += 3;
    } else if (item == 8) {
      // Level 7 drops to 4, making the interval 7 instead of 4.
      if (!this.slowDown) {
        this.level -= 3;
      }

      this.slowTimer = 0;
      this.slowDown = true;
      this.effectType = 2;
      this.dropInterval = 11 - this.level % 11;
    } else if (item == 9) {
      this.pendingClear = true;
    }

    // Effects end only when applyAttack runs after the timer passes 200, so an expired effect
    // lasts until the next item arrives.
    if (this.speedTimer > 200 && this.speedUp) {
      this.level -= 5;
      this.speedUp = false;
    }

    if (this.slowTimer > 200 && this.slowDown) {
      this.level += 3;
      this.slowDown = false;
    }

  }

  // Puts a random item onto an occupied cell of the board.
  private void spawnItem() {
    // Rolls 0 to 29: items 1 to 8 each have 3 chances in 30, item 9 one in 30, and item 0 five in
    // 30.
    int roll = Math.abs(this.random.nextInt()) % 30;
    int item;
    if (roll < 3) {
      item = 1;
    } else if (roll < 6) {
      item = 2;
    } else if (roll < 9) {
      item = 3;
    } else if (roll < 12) {
      item = 4;
    } else if (roll < 15) {
      item = 5;
    } else if (roll < 18) {
      item = 6;
    } else if (roll < 21) {
      item = 7;
    } else if (roll < 24) {
      item = 8;
    } else if (roll < 25) {
      item = 9;
    } else {
      item = 0;
    }

    int attempts = 0;
    int row = Math.abs(this.random.nextInt()) % 17 + 1;
    int column = Math.abs(this.random.nextInt()) % 10 + 1;
    boolean found = true;

    // Draws random cells until it hits one above 0; after 1000 misses no item is placed.
    while(this.board.getCell(row, column) <= 0) {
      row = Math.abs(this.random.nextInt()) % 17 + 1;
      column = Math.abs(this.random.nextInt()) % 10 + 1;
      if (++attempts > 1000) {
        found = false;
        break;
      }
    }

    if (found) {
      // Stored as 7 + item, so the cell value range 7 to 16 marks items.
      this.board.setCell(row, column, 7 + item);
    }

  }

  /**
   * Draws pending items 11 px apart from x 50, then a cursor frame around the one at cursorIndex
   * that widens by 1 px on each side every other 200 ms.
   */
  private void drawPending(Graphics graphics, Vector items) {
    graphics.setColor(16777215);

    for(int index = 0; index < items.size(); ++index) {
      int item = Integer.parseInt((String)items.elementAt(index));
      this.board.drawCell(50 + index * 11, 194, graphics, item + 6);
    }

    if (System.currentTimeMillis() - this.blinkTime > 200L) {
      ++this.blinkPhase;
      this.blinkPhase %= 2;
      this.blinkTime = System.currentTimeMillis();
    }

    graphics.drawRect(49 - this.blinkPhase + this.cursorIndex * 11, 193 - this.blinkPhase, 11 + this.blinkPhase * 2, 11 + this.blinkPhase * 2);
  }

  /**
   * Applies queued row changes and a pending clear, resets those queues, spawns the next piece,
   * and restores the normal frame delay and interval that a fast drop may have changed.
   */
  private synchronized void afterDrop(Graphics graphics) {
    this.board.addRows(this.rowsToAdd);
    this.board.removeRows(this.rowsToRemove);
    if (this.pendingClear) {
      this.board.reset();
    }

    if (this.rowsToAdd > 0 || this.rowsToRemove > 0 || this.pendingClear) {
      this.board.draw(graphics);
    }

    this.pendingClear = false;
    this.rowsToRemove = 0;
    this.rowsToAdd = 0;
    this.blocks.nextPiece();
    this.host.frameDelay = 35;
    this.dropInterval = 11 - this.level % 11;
    // A new piece that cannot enter ends the game; online, the command queue is cleared so command
    // 16 is the only one waiting.
    if (this.blocks.getRow() < -1 || this.blocks.isBlocked()) {
      if (GameConfig.online) {
        NetworkThread.clearCommands();
        NetworkThread.enqueueCommand((byte)16);
      }

      this.state = 4;
    }

  }

  /**
   * Draws the three difficulty labels in white, centred on x 55 at their baselines (HCENTER plus
   * BASELINE is 65), then redraws the selected one in red.
   */
  private void drawMenuOptions(Graphics graphics) {
    graphics.setColor(16777215);
    graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
    graphics.drawString("\u7b80 \u5355", 55, 80, 65);
    graphics.drawString("\u666e \u901a", 55, 110, 65);
    graphics.drawString("\u56f0 \u96be", 55, 140, 65);
    graphics.setColor(16711680);
    if (this.difficulty == 0) {
      graphics.drawString("\u7b80 \u5355", 55, 80, 65);
    } else if (this.difficulty == 1) {
      graphics.drawString("\u666e \u901a", 55, 110, 65);
    } else if (this.difficulty == 2) {
      graphics.drawString("\u56f0 \u96be", 55, 140, 65);
    }

    graphics.drawImage(this.returnImage, GameConfig.screenWidth, GameConfig.screenHeight - 2, 40);
    graphics.drawImage(this.okImage, 0, GameConfig.screenHeight - 2, 36);
  }

  /**
   * The clip first shows the left 95x48 part of bannerOImage as three 16 px rows, then over the
   * row at subIndex draws the same image shifted left so its part starting 93 px to the right
   * shows there.
   */
  private void drawBannerMenu(Graphics graphics) {
    graphics.drawImage(this.bannerBgImage, 9, 59, 0);
    graphics.drawImage(this.selectItemImage, 37, 64, 0);
    graphics.setClip(11, 80, 95, 48);
    graphics.drawImage(this.bannerOImage, 11, 80, 0);
    graphics.setClip(11, 80 + this.subIndex * 16, 95, 16);
    graphics.drawImage(this.bannerOImage, -82, 80, 0);
    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
  }

  /**
   * Adds points for rows cleared by the last lock: 1, 2, 3 or 4 rows give 10, 20, 40 or 70 points,
   * and combo grows by the row count.
   */
  private void drawScore(Graphics graphics) {
    switch(this.board.takeClearedRows()) {
      case 1:
        ++this.combo;
        this.score += 10;
        break;
      case 2:
        this.combo += 2;
        this.score += 20;
        break;
      case 3:
        this.combo += 3;
        this.score += 40;
        break;
      case 4:
        this.combo += 4;
        this.score += 70;
    }

    graphics.setColor(16777215);
    graphics.fillRect(118, 114, 50, 15);
    graphics.setColor(16733440);
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    graphics.drawString(String.valueOf(this.score), 144, 114, 17);
  }

  /**
   * Calls updateLevel once per paint, so the level rises at most one step per frame.
   */
  private void drawLevel(Graphics graphics) {
    this.updateLevel();
    graphics.setColor(0);
    graphics.fillRect(120, 81, 40, 17);
    graphics.setColor(16724736);
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
    graphics.drawString(String.valueOf(this.level), 144, 81, 17);
  }

  private void drawTimer(Graphics graphics) {
    this.nowTime = System.currentTimeMillis();
    long elapsed = this.nowTime - this.startTime;
    // For 3,725,000 ms elapsed this gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05.
    int hours = (int)(elapsed / 3600000L);
    int minutes = (int)((elapsed - hours * 3600000) / 60000L);
    int seconds = (int)((elapsed - hours * 3600000 - minutes * 60000) / 1000L);
    String text = this.padNumber(hours, 2) + ":" + this.padNumber(minutes, 2) + ":" + this.padNumber(seconds, 2);
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    graphics.setFont(font);
    graphics.setColor(0);
    graphics.fillRect(118, 33, 50, font.getHeight());
    graphics.setColor(16724736);
    graphics.drawString(text, 143, 33, 17);
  }

  private void updateLevel() {
    // Difficulty 2 with 1000 points gives 7000, reaching the 7000 needed at level 7, so the level
    // rises to 8.
    this.levelPoints = this.score + this.levelBonus;
    // The level moves by at most one per call, up to 10. For example, difficulty 1 starts at level
    // 4 with bonus 3000 and rises at 1000 points. A speed item's level above 10 is set back to 10.
    if (this.levelPoints >= this.level * 1000 && this.level < 10) {
      ++this.level;
    } else if (this.level >= 11) {
      this.level = 10;
    }

  }

  /**
   * Pads with leading zeros up to width and keeps only the first width characters when longer: (7,
   * 2) gives 07 and (123, 2) gives 12.
   */
  private String padNumber(int value, int width) {
    String text = String.valueOf(value);
    while(text.length() < width) {
      text = "0" + text;
    }

    if (text.length() > width) {
      text = text.substring(0, width);
    }

    return text;
  }
}
