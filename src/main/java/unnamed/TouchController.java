package unnamed;

/**
 * Routes touch actions (0 press, 1 move, 2 release) to popups, bars, tabs and the page, runs
 * long-press timing on the poll thread, and draws the hold spinner.
 */
public final class TouchController {
private int downX = 0;
private int downY = 0;
private int lastX = 0;
private int lastY = 0;
private BrowserScreen screen = BrowserScreen.getInstance();
private static TouchController instance = new TouchController();
private static boolean released = false;
/** A press that pollLoop has yet to time, kept for a press notified while it is not waiting. */
private static boolean holdPending = false;
private static BlinkThread pollThread = null;
/**
 * As a holdStart value, Long.MAX_VALUE marks that no hold is in progress.
 */
private static final long DEFAULT_HOLD_START = Long.MAX_VALUE;
private static long holdStart = Long.MAX_VALUE;
private static int frame = 0;
private static long lastMoveTime = 0L;
private static final long MOVE_EVENT_THROTTLE_MS = 40L;

public static TouchController getInstance() {
  return instance;
}

/**
 * For a press in the top strip, a point within 10 px of either edge selects the previous or next
 * item. Elsewhere, five segments pick an order-table entry. Does nothing when item has no items.
 */
private final void pressTabStrip(int pos, PageView item) {
  BrowserWindow win;
  if (!(win = this.screen.getActivePage()).isStateActive()) {
    if (item.tabs == null || win.isStateActive()) {
      return;
    }

    if (pos < 10) {
      win.moveTab(item, -1);
      win.repaintContent();
      return;
    }

    if (pos > BrowserScreen.screenWidth - 10) {
      win.moveTab(item, 1);
      win.repaintContent();
      return;
    }

    /* the strip is split into five segments, the middle one
     * also takes the remainder of the division
     */
    int sumWidth;
    // Example with screenWidth 240: sumWidth 216, segWidth 43, bigSegWidth 44, giving segments
    // 12..55, 55..98, 98..142, 142..185 and 185..228. Positions 10, 11 and 228..230 fall in no
    // segment and do nothing.
    int segWidth = (sumWidth = BrowserScreen.screenWidth - 24) / 5;
    int bigSegWidth = segWidth + sumWidth % 5;
    int base = 12;

    for (int i = 0; i < 5; i++) {
      /* the position lies inside this segment */
      if (pos >= base && pos < base + (i == 2 ? bigSegWidth : segWidth)) {
        /* find the current item in the order table */
        int nearest = 0;
        while (nearest < this.screen.orderTable.length) {
          // The segment index i is an offset forward from the first visible tab's entry in the
          // order table, as drawTabBar lays the slots out.
          if (this.screen.orderTable[nearest] != item.firstVisibleTab) {
            nearest++;
            continue;
          }

          /* the target must exist in the order table and
           * refer to an existing item
           */
          boolean inTable = nearest + i < this.screen.orderTable.length;

          if (inTable && this.screen.orderTable[nearest + i] < item.tabs.size()) {
            win.selectTab(item,
                this.screen.orderTable[nearest + i]);

            item.moved = 1;
            win.repaintContent();
          }

          break;
        }

        break;
      }

      base += (i == 2 ? bigSegWidth : segWidth);
    }
  }
}

public final boolean tryPlace(int x, int y, int action, PageView item) {
  boolean hit = false;
  LayoutNode[] target = new LayoutNode[] { item.node };
  int[] indexBuf = new int[] { -1 };

  // target and indexBuf are one-element out-parameters, and the query rectangle is the single
  // pixel at (x, y).
  if (item.findNext(target[0], -2533273968155920L,
      new int[] { x, y, 1, 1 }, target, indexBuf, 1) != null) {
    // The assignment always makes hit true and its negation false. Focus, revision and update 32
    // therefore change only when the hit node or index differs from the current focus.
    if (!(hit = true) || item.focusNode != target[0] ||
        item.focusIndex != indexBuf[0]) {
      item.focusNode = target[0];
      item.focusIndex = indexBuf[0];
      // The row lists (favourites) act on the selection, which key focus moves along.
      item.selection = target[0];
      item.selectionIndex = indexBuf[0];
      item.revision++;
      this.screen.requestRepaint(32);
    }

    // Only a release activates the hit. Event 8 goes to the window menu when one exists and mode
    // is not 1, otherwise to the key handler.
    if (action == 2) {
      BrowserWindow win;
      if ((win = this.screen.getActivePage()).pageHandler == null || win.mode == 1) {
        if (item != null && item.hasKeyHandler()) {
          item.handler.handleKey(8, new int[] { 0 });
        } else {
          int selected = item.activate();
          this.screen.requestRepaint(selected);
        }
      } else {
        win.pageHandler.handleKey(8, new int[] { 0 });
      }
    }
  }

  return hit;
}

/**
 * Never returns: each pass waits for a press, then polls every 60 ms until release or long press.
 */
public final void pollLoop() {
  while (true) {
    long held;
    synchronized (BrowserWindow.LOCK) {
      try {
        while (!holdPending) {
          BrowserWindow.LOCK.wait();
        }
        holdPending = false;
      } catch (InterruptedException e) {
      }
    }

    // Runs only after handleTapState notifies LOCK for a press on plain page content.
    holdStart = System.currentTimeMillis();

    while (true) {
      // While no hold is active, holdStart is Long.MAX_VALUE, so the difference is negative and
      // neither threshold passes. Past 200 ms, every 60 ms pass sets gestureState 2 and re-posts action
      // 64. That value also blocks checkSwipe.
      if ((held = System.currentTimeMillis() - holdStart) > 200L) {
        BrowserScreen.gestureState = 2;
        BrowserScreen.getInstance().requestRepaint(64);
      }

      ByteUtil.sleep(60L);
      if (released) {
        resetHold();
        break;
      }

      // Both limits must hold: the press has lasted 900 ms and draw() has advanced frame to 12,
      // one full turn of the dot ring. draw() wraps frame to 1 on its next call, so this passes
      // only between a twelfth draw and the one after it.
      if (frame >= 12 && held >= 900L) {
        BrowserScreen.getInstance()
            .getActivePage()
            .showContextMenu(this.downX, this.downY);
        resetHold();
        // Marks this touch as taken by the long press; onTouch and handleTapState swallow its
        // release and clear the mark.
        BrowserScreen.longPressFired = true;
        break;
      }
    }
  }
}

private static void resetHold() {
  BrowserScreen.gestureState = 0;
  frame = 0;
  holdStart = DEFAULT_HOLD_START;
  BrowserScreen.getInstance().requestRepaint(4030);
}

public final void onTouch(int action, int x, int y) {
  if (!Platform.isSuspended()) {
    // Applies only when not suspended and getFreeMemory reports at least 2097152.
    if (Platform.getFreeMemory() >= 2097152L) {
      Platform.getInstance().notifyEvent(29);
      this.screen.requestRepaint(2);
    }
  }

  InputCandidateBar.instance().resume();
  switch (action) {
    case 0:
      this.screen.hideTooltip();

      // One poll thread is created on the first press and reused afterwards.
      if (pollThread == null) {
        (pollThread = new BlinkThread(13, this)).start();
      }

      /* new touch: clear drag and swipe state */
      BrowserScreen.dragState = 0;
      BrowserScreen.gestureState = 0;

      this.downX = x;
      this.lastX = x;
      this.downY = y;
      this.lastY = y;
    break;

    case 2:
      if (InputCandidateBar.instance().isActive()) {
        InputCandidateBar.instance().clearRedraw();
      }
    break;

    default:
    break;
  }

  if (action == 1) {
    long now;
    // A move within 40 ms of the last accepted move pauses the text selection tool, as finishTouch does,
    // and returns here, before finishTouch, so lastX and lastY keep the older point and the next
    // accepted move carries the whole distance. Presses and releases are never dropped.
    if ((now = System.currentTimeMillis()) - lastMoveTime < MOVE_EVENT_THROTTLE_MS) {
      InputCandidateBar.instance().pause();
      return;
    }

    lastMoveTime = now;
  }

  if (action == 2 && BrowserScreen.longPressFired) {
    /* a long press already handled this touch, swallow the release */
    BrowserScreen.longPressFired = false;
  } else {
    BrowserWindow active = this.screen.getActivePage();
    boolean handled = false;

    if (active.mode == 1 && HitTest.contains(x, y, 0,
            BrowserScreen.limit, BrowserScreen.depth,
            BrowserScreen.maxRows)) {
      handled = true;
      this.releaseBar(active, action, y);
      int dy;
      switch (action) {
        case 0:
          BrowserScreen.dragState = 1;
        break;

        case 1:
          if (BrowserScreen.dragState == 1) {
            // A finger moving up scrolls by +|dy|. For example, lastY 100 and y 90 give
            // scrollBy(0, 10).
            boolean movingUp = (dy = y - this.lastY) < 0;
            int step = Math.abs(dy);

            active.dialogPage.scrollBy(0,
                step * (movingUp ? 1 : -1));
            this.screen.requestRepaint(2);
          }
        break;

        case 2:
          int originX = active.dialogPage.scrollX;
          int originY = active.dialogPage.scrollY;
          int dialogViewHeight =
              BrowserScreen.maxRows - BrowserScreen.dialogTitleHeight;
          int newLocX = x;
          // The touch is taken relative to the dialog page view. Only points inside depth by
          // dialogViewHeight reach tryPlace, in page coordinates.
          int newLocY = y - active.dialogPage.topOffset;

          /* check if we are in the page area */
          if (newLocX >= 0 && newLocX < BrowserScreen.depth &&
              newLocY >= 0 && newLocY < dialogViewHeight) {
            this.tryPlace(newLocX + originX, newLocY + originY,
                2, active.dialogPage);
          }
        break;

        default:
        break;
      }
    }

    if (!handled) {
      if (BrowserScreen.isPageReady(this.screen.pageLoaderC)) {
        this.screen.pageLoaderC.onPointer(action, x, y);
        this.screen.requestRepaint(1024);
      } else if (BrowserScreen.isModeMulti()) {
        MenuScreen.getInstance().handlePointer(x, y, (byte) action);
      } else if (action == 2
          && y < BrowserScreen.barOffsets[1]
          && y > BrowserScreen.barOffsets[0]
          && !this.screen.getActivePage().hasParent()
          && !InputCandidateBar.instance().isActive()) {
        if (BrowserScreen.layoutMode == 4
            && this.screen.layoutState == 8) {
          this.screen.setState((byte) 2);
        } else if (this.screen.tabs.size() <= 1) {
          /* do nothing */
        } else {
          /* a release inside the tab bar switches tabs */
          this.screen.getActivePage();
          BrowserWindow.prepare();

          /* how many tabs? */
          int tabCount = this.screen.tabs.size();
          int boxSize;

          // Example with screenWidth 240: two tabs get 119 each. Three tabs get boxSize 10*238/33
          // = 72, and the selected one gets 238 - 144 = 94. The factor 10 and the +3 keep
          // unselected boxes below an equal share, so the selected box is the widest.
          if (tabCount == 2) {
            boxSize = (BrowserScreen.screenWidth - 2) / 2;
          } else {
            boxSize = 10 * (BrowserScreen.screenWidth - 2) /
                (10 * tabCount + 3);
          }

          /* the selected tab takes the remaining width */
          int selectedBoxSize = BrowserScreen.screenWidth - 2 -
              boxSize * (tabCount - 1);
          int clickedTarget = -1;
          // Boxes are laid out from x = 0 in tab order, with the selected one at its own width. A
          // touch right of all boxes (x > 238 in the example) leaves clickedTarget at -1 and is
          // ignored.
          for (int tab = 0, boxEnd = 0; tab < tabCount; tab++) {
            switch (this.screen.selectedIndex == tab ? 1 : 0) {
              case 1:
              boxEnd += selectedBoxSize;
              break;

              default:
              boxEnd += boxSize;
              break;
            }

            if (x <= boxEnd) {
              /* the touch lies within this tab's box */
              clickedTarget = tab;
              break;
            }
          }

          switch (clickedTarget >= 0 &&
              clickedTarget < tabCount ? 1 : 0) {
            case 1:
            // The image cache is cleared only when the tap picks a different tab.
            switch (this.screen.selectedIndex !=
                clickedTarget ? 1 : 0) {
              case 1:
              ImageLoader.getInstance()
                  .resetCache();
              break;

              default:
              break;
            }

            this.screen.selectedIndex = clickedTarget;
            this.screen.refreshTabs();
            this.screen.getActivePage();
            BrowserWindow.cleanup();
            break;

            default:
            break;
          }
        }
      } else {
        BrowserWindow activeWindow = this.screen.getActivePage();
        boolean consumed = false;
        BrowserWindow win;
        CommandMenu popup;

        /* first, let's check all of our popups */
        if ((win = this.screen.getActivePage())
            .getPopupMenu() != null &&
            win.getPopupMenu().isShown()) {
          win.handleMenuPointer(win.getPopupMenu(),
              x, y, action);
          consumed = true;
        } else if ((popup = win.getCommandMenu()) != null &&
            popup.isShown()) {
          win.handleMenuPointer(popup,
              x, y, action);
          consumed = true;
        } else if (this.screen.footerBar != null &&
            this.screen.footerBar.isShown()) {
          this.screen.footerBar.onPointer(action, x, y);
          this.screen.requestRepaint(512);
          consumed = true;
        }

        if (!consumed) {
          if (BrowserScreen.isPageReady(
                this.screen.headerBar)) {
            /* a touch inside the header bar is consumed by it */
            if (BrowserScreen.isPointInside(
                    this.screen.headerBar, x, y) &&
                !this.screen.getActivePage()
                  .hasParent()) {
              this.screen.headerBar.onPointer(
                  action, x, y);
              this.screen.requestRepaint(256);
              this.releaseBar(activeWindow, action, y);
              // This path returns early, so it calls finishTouch itself to keep lastX, lastY and
              // the repaint in step.
              finishTouch(action, x, y);
              return;
            }
            /* a touch outside still refreshes an active bar */
            else if (
                this.screen.headerBar.isActive()) {
              this.screen.requestRepaint(256);
            }
          }

          // Applies only when no drag is in progress (dragState 0), so a drag that began on the page
          // keeps going through the footer band.
          if (y > BrowserScreen.footerBounds[0] &&
              y < BrowserScreen.footerBounds[1] &&
              BrowserScreen.dragState == 0) {
            /* the touch is consumed by the current bar */
            activeWindow.getVisibleBar()
                .onPointer(action, x, y);
            this.screen.requestRepaint(8);
          } else {
            this.releaseBar(activeWindow, action, y);

            // The browser and handleTapState each get the touch first, and an active text editor
            // also blocks it. Any of these skips gesture and page handling.
            if (!this.screen.getBrowser()
                  .onPointer(x, y, action) &&
                !TextEditor.getInstance()
                  .isActive() &&
                !this.handleTapState(
                  activeWindow.getActivePage(),
                  action, x, y)) {

              boolean haveGesture = false;

              switch (action) {
                case 0:
                /* reset the gesture tracking */
                ByteUtil.resetGesture();
                ByteUtil.flingVelocityY = 0;
                ByteUtil.flingVelocityX = 0;
                break;

                case 1:
                /* record the move with its time */
                ByteUtil.record(
                    x, y,
                    System.currentTimeMillis());
                break;

                case 2:
                /* a release away from the press point is a fling */
                if (!ByteUtil.isNear(x, y,
                    this.downX, this.downY)) {
                  ByteUtil.record(
                      x, y,
                      System.currentTimeMillis());
                  ByteUtil.computeDelta();

                  // computeDelta may give zero on both axes; then no scroll starts, but the
                  // release is still consumed as a gesture.
                  if (ByteUtil.flingVelocityX != 0 ||
                      ByteUtil.flingVelocityY != 0) {
                    /* a non-zero delta starts scrolling */
                    BrowserWindow.scrollMode = 1;

                    BrowserScreen.lastTime =
                        System.currentTimeMillis();
                  }

                  this.screen.requestRepaint(2);
                  haveGesture = true;
                }
                break;

                default: break;
              }
              if (haveGesture) {
                /* consumed */
              } else {
                /* otherwise, hand the touch to the page area */
                if (y > BrowserScreen.clipY &&
                    y < BrowserScreen.clipY +
                        BrowserScreen.clipHeight &&
                    !(y < BrowserScreen.clipY ||
                      y > BrowserScreen.clipY +
                          BrowserScreen.clipHeight) &&
                    !(x > BrowserScreen.screenWidth)) {
                  BrowserWindow window;
                  PageView activeItem =
                      (window =
                        this.screen.getActivePage())
                          .getActivePage();
                  PageView rootItem =
                      window.getCurrentPage();
                  // A root with a tab bar has a top strip of loadFlags pixels. Presses there
                  // go to pressTabStrip, and other actions there are dropped.
                  boolean top = rootItem != null && rootItem.hasTabBar();

                  boolean moved = false;

                  if (rootItem == null ||
                      activeItem == null) {
                    /* nothing to hand the touch to */
                  } else if (top &&
                      y < BrowserScreen.clipY +
                          BrowserScreen.loadFlags) {
                    /* the strip on top of the page */
                    if (InputCandidateBar
                        .instance().isActive())
                    {
                      ;
                    } else {
                      if (action == 0) {
                        this.pressTabStrip(
                            x,
                            rootItem);
                      }
                    }
                  } else if (InputCandidateBar
                        .instance().isActive() ||
                      !this.checkSwipe(activeItem,
                          action, x, y)) {
                    if (activeItem
                        .isFixed()) {
                      switch (action) {
                        case 0:
                        BrowserScreen.dragState = 1;
                        break;

                        case 1:
                        BrowserWindow
                          .scrollFrame(
                            activeItem,
                            activeItem
                              .computeStep(
                                this.lastY -
                                y
                              )
                          );
                        break;

                        case 2:
                        BrowserScreen.dragState = 0;
                        // A release centres the fixed item on the touch. With width 40 and height
                        // 30, it is placed at mapX(x) - 20, mapY(y - viewY) - 15.
                        activeItem.setPosition(
                          activeItem.mapX(
                            x) -
                          (activeItem.width >>> 1),
                          activeItem.mapY(
                            y -
                            activeItem.topOffset
                          ) -
                          (activeItem.height >>> 1)
                        );
                        activeItem.relayout();
                        window.refreshCommands();
                        this.screen.requestRepaint(
                          4030
                        );
                        break;

                        default:
                        break;
                      }
                    } else {
                      /* the touch in page coordinates */
                      int pageX = x +
                          activeItem.scrollX,
                          pageY = y -
                          activeItem.topOffset +
                          activeItem.scrollY;

                      /* below the top strip, skip its height */
                      if (top) {
                        pageY -=
                            rootItem
                              .topOffset;
                      }

                      switch (action) {
                        case 0:
                        {
                          // Clears the mark pressTabStrip sets, so a new press starts unmoved.
                          rootItem.moved = 0;
                          BrowserScreen.dragState = 1;

                          if (
                            InputCandidateBar
                              .instance()
                              .isActive()
                          ) {
                            InputCandidateBar
                              .instance()
                              .onPointerDown(
                                pageX,
                                pageY
                              );

                            break;
                          }

                          this.tryPlace(
                            pageX,
                            pageY,
                            action,
                            activeItem
                          );
                          break;
                        }

                        case 1:
                        if (
                          BrowserScreen
                            .dragState == 1
                        ) {
                          // Deltas are previous minus current, so a finger moving up gives a
                          // positive dy.
                          int dy =
                            this.lastY -
                            y;
                          int dx =
                            this.lastX -
                            x;

                          if (
                            InputCandidateBar
                              .instance()
                              .isActive()
                          ) {
                            InputCandidateBar
                              .lastTouchX = x;
                            InputCandidateBar
                              .lastTouchY = y;

                            /* the press point in page
                             * coordinates
                             */
                            int downPageY =
                              this.downY +
                              activeItem.scrollY
                                -
                                activeItem.topOffset;
                            if (top) {
                              downPageY -= rootItem.topOffset;
                            }
                            if (InputCandidateBar.instance().onPointerDrag(
                              pageX,
                              pageY,
                              downPageY)) {
                              /* the text selection tool took the drag */
                            } else {
                              moved =
                                activeItem
                                  .scrollBy(
                                    dx,
                                    dy
                                  );
                            }
                          } else {
                            moved =
                              activeItem
                                .scrollBy(
                                  dx,
                                  dy
                                );
                          }
                        }
                        break;

                        case 2:
                        BrowserScreen.dragState = 0;
                        if (InputCandidateBar
                            .instance().isActive()) {
                          InputCandidateBar
                              .instance()
                              .reset();
                        } else if (this.tryPlace(
                          pageX,
                          pageY,
                          action,
                          activeItem
                        )) {
                          /* remember where the item was hit */
                          activeItem.dragX =
                            (short) pageX;
                          activeItem.dragY =
                            pageY;
                        }
                        break;

                        default:
                        break;
                      }
                    }

                    if (moved) {
                      this.screen.requestRepaint(2);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  finishTouch(action, x, y);
}

private boolean checkSwipe(PageView item, int action, int x, int y) {
  // A non-zero gestureState means a hold has begun or a swipe was already posted in this touch. onTouch
  // clears it on every press.
  if (BrowserScreen.gestureState != 0)
    return false;

  int code = 0;
  switch (action) {
    case 1:
    int dx = x - this.downX;
    int dy = Math.abs(y - this.downY);
    code = dx > 0 ? -2005 : -2004;
    // Travel is measured from the press point and needs a horizontal distance over a quarter of
    // the width with at most 40 px vertical drift. With width 240, |dx| must exceed 60. Rightward
    // gives -2005, leftward -2004.
    if (Math.abs(dx) > BrowserScreen.screenWidth >> 2 &&
        dy <= 40) {
      // Items that scroll in both directions, and items with flag 3, keep horizontal drags for
      // themselves.
      if (item.canScrollX() && item.canScrollY()) {
        break;
      }

      if (item.hasFlag(3)) {
        break;
      }

      this.screen.getActivePage().dispatchCommand(code);
      // Setting gestureState to 1 allows at most one swipe per touch.
      BrowserScreen.gestureState = 1;

      return true;
    }
    break;

    default:
    break;
  }
  return false;
}

// A touch off the bar's band is on none of its items (x -1): a press dragged out of the band, onto
// the page, the header row or an open dialog, or ended there, drops the pressed item.
private void releaseBar(BrowserWindow win, int action, int y) {
  if (win.getVisibleBar().isActive()) {
    win.getVisibleBar().onPointer(action, -1, y);
    this.screen.requestRepaint(8);
  }
}

private void finishTouch(int action, int x, int y) {
  // This pause pairs with the resume at the start of onTouch.
  InputCandidateBar.instance().pause();

  switch (action) {
  case 1: /* touch move */
    // lastX and lastY advance only on accepted moves; presses set them in onTouch.
    this.lastX = x;
    this.lastY = y;
    break;

  case 2: /* touch release */
    // The first release (until feature 18 is set and saved) sets the screen up for touch.
    if (!Platform.isPaused()) {
      if (InputCandidateBar.instance().isActive())
        InputCandidateBar.instance().clearRedraw();

      Platform.getInstance().notifyEvent(18);
      this.screen.reload();

      SettingsStore.wrapText = false;

      SettingsStore.saveQuiet();
    }
    break;

  default:
    break;
  }

  this.screen.serviceRepaints();
}

/**
 * Returns true when the touch is consumed by tap or hold tracking.
 */
private boolean handleTapState(PageView item, int action, int x, int y) {
  if (item.isFixed()) {
    /* fixed items take no tap or long-press handling */
    return false;
  }

  boolean consumed = false;

  switch (action) {
    case 0:
    released = false;

    if (pollThread != null) {
      BrowserWindow win;
      PageView activePage;
      // The long-press timer starts only when isBrowserReady is false, no popup is open, mode is
      // not 1, the text selection tool is idle, and no hidden menu or key handler is involved. The press
      // must also lie strictly inside the page clip area.
      boolean startHold = this.screen.isBrowserReady() ? false
        : (win = this.screen.getActivePage()) == null ? false
        : win.isMenuShown() || win.mode == 1 ? false
        : (activePage = this.screen.getActivePage().getActivePage()).isFixed() ||
          activePage.isHidden() ||
          this.downY <= BrowserScreen.clipY ||
          this.downY >= BrowserScreen.clipY + BrowserScreen.clipHeight ||
          this.downX <= 0 ||
          this.downX >= 0 + BrowserScreen.contentWidth ? false
        : InputCandidateBar.instance().isActive() ? false
        : win.pageHandler != null && win != null && win.pageHandler != null && !win.pageHandler.isVisible() ? false
        : activePage.handler != null && !activePage.handler.isVisible() ? false
        : true;

      // start the long-press timer when the press landed on plain page content
      if (startHold) {
        synchronized (BrowserWindow.LOCK) {
          holdPending = true;
          BrowserWindow.LOCK.notify();
        }
      }
    }

    switch (BrowserScreen.isHoldRunning() ? 1 : 0) {
      case 1:
      consumed = true;
      break;
      default:
      break;
    }

    break;

    case 1:
    switch (released ? 1 : 0) {
      case 0:
      int dx = x - this.downX;
      int dy = y - this.downY;
      // A move within 8 px of the press point on both axes is consumed, so small jitter neither
      // scrolls nor cancels the hold.
      if (dx <= 8 && dx >= -8 && dy <= 8 && dy >= -8) {
        /* still close to the press point */
        consumed = true;
        break;
      }
      // Leaving that square cancels the hold for the rest of the touch. released stops pollLoop,
      // and later moves skip this check.
      released = true;
      holdStart = DEFAULT_HOLD_START;
      BrowserScreen.gestureState = 0;
      break;

      default:
      break;
    }

    // Once a long press has fired, the remaining moves of the touch are consumed.
    switch (!BrowserScreen.longPressFired ? 1 : 0) {
      case 0:
      consumed = true;
      break;

      default:
      break;
    }
    break;

    case 2:
    BrowserScreen.gestureState = 0;
    released = true;
    // Ends the hold; pollLoop sees released on its next 60 ms pass.
    holdStart = DEFAULT_HOLD_START;

    switch (BrowserScreen.longPressFired ? 1 : 0) {
      case 1:
      BrowserScreen.longPressFired = false;
      consumed = true;
      break;

      default:
      break;
    }

    break;

    default:
    break;
  }

  return consumed;
}

public final void draw(Graphics2 g) {
  // Twelve dots sit on a radius-28 circle at 30-degree steps, starting at the top and running
  // clockwise, with one colour per dot.
  int[] dotX = new int[] {
    0, 14, 24, 28, 24, 14, 0, -13, -24, -28, -24, -14 };
  int[] dotY = new int[] {
    -28, -24, -13, 0, 13, 24, 28, 24, 13, 0, -13, -24 };
  int[] dotColor = new int[] {
    6141426, 5746667, 5285860, 4825565, 4233170, 3641033,
    3048639, 2390452, 1863851, 1271714, 876955, 481941 };

  g.begin();

  // Keeps the index in 0..11, since frame may still be 12 from the previous call.
  frame %= dotX.length;
  g.setColor(dotColor[frame]);

  g.graphics.fillArc(
      this.downX + dotX[frame] - 4,
      this.downY + dotY[frame] - 4,
      10, 10, 0, 360);

  frame++;
  g.end();
}
}
