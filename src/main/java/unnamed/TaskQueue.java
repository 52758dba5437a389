/*
 * Runs delayed work on one background thread. A task is an Object[] of {Byte type, Long due time,
 * Object[] params}, built by createTask and stamped with its due time by schedule, which also
 * starts the thread when it isn't alive. The thread walks the shared vector round-robin, looking
 * at one task about every 50 ms and running it once its due time has passed. Type 0 tasks advance
 * a frame of a page item and pass the item's bounds to the screen; type 1 tasks send screen action
 * 2. A separate lock object lets the thread wait while the queue is empty until enqueue wakes it.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueue extends Thread {
    /**
     * Shared between the worker and calling threads. Vector's own methods are synchronized, and
     * the two scanning methods also hold its monitor.
     */
    private Vector queue = null;
    private BrowserScreen screen = null;
    /**
     * Used only for wait and notify between enqueue and run.
     */
    private Object lock = new Object();
    /**
     * Created when the class loads; its thread is started by schedule.
     */
    private static TaskQueue instance = new TaskQueue();
    private TaskQueue() {
        this.queue = new Vector(5);
        this.screen = BrowserScreen.getInstance();
    }

    public static TaskQueue getInstance() {
        return instance;
    }

    /**
     * The due time starts at 0, and schedule overwrites it.
     */
    public static final Object[] createTask(byte type, Object[] params) {
        return new Object[]{new Byte(type), new Long(0L), params};
    }

    private final boolean enqueue(Object[] task) {
        if (task == null) {
            return false;
        } else {
            // The task is added before notify, so the woken thread finds it.
            this.queue.addElement(task);
            synchronized(this.lock) {
                this.lock.notify();
            }

            return true;
        }
    }

    /**
     * Matches only type 0 tasks whose params hold this very node (by identity) and this child
     * index.
     */
    public final boolean hasPendingTask(LayoutNode node, int child) {
        synchronized(this.queue) {
            int size = this.queue.size();

            for(int n = 0; n < size; ++n) {
                Object[] task = (Object[])this.queue.elementAt(n);
                if (((Byte)task[0]).byteValue() == 0) {
                    Object[] params = (Object[])task[2];
                    if (params[1] == node && ((Integer)params[2]).intValue() == child) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    private void removeTask(Object[] task) {
        this.queue.removeElement(task);
    }

    /**
     * Removes at most one type 1 task, the earliest in queue order.
     */
    public final void removeTypeOneTask() {
        int size = this.queue.size();
        if (size <= 0) {
            return;
        }

        synchronized(this.queue) {
            for(int n = 0; n < this.queue.size(); ++n) {
                if (((Byte)((Object[])this.queue.elementAt(n))[0]).byteValue() == 1) {
                    this.queue.removeElementAt(n);
                    break;
                }
            }

        }
    }

    /**
     * Never returns; an exception thrown while handling a task is swallowed so the loop keeps
     * going.
     */
    public final void run() {
        int index = 0;

        while(true) {
            if (this.queue.size() == 0) {
                try {
                    synchronized(this.lock) {
                        // checked again under the lock, so enqueue's notify can't fall between the check and the wait
                        if (this.queue.size() == 0) {
                            this.lock.wait();
                        }
                        // After waking, the scan starts again at the first task.
                        index = 0;
                    }
                } catch (Exception e) {
                }
            }

            // Paces the loop, so at most one task is looked at per 50 ms.
            ByteUtil.sleep(50L);
            long now = System.currentTimeMillis();
            Object[] task;
            if (index < this.queue.size()) {
                try {
                    if (((Long)(task = (Object[])this.queue.elementAt(index))[1]).longValue() <= now || this.queue.size() <= 0) {
                        switch(((Byte)task[0]).byteValue()) {
                        case 0:
                            Object[] params = (Object[])task[2];
                            PageView page = (PageView)params[0];
                            LayoutNode node = (LayoutNode)params[1];
                            int child = ((Integer)params[2]).intValue();
                            // Runs only while the page is still the active page of the active
                            // window and the item is still selectable; otherwise the task is
                            // dropped without effect.
                            if (BrowserScreen.getInstance().getActivePage().getActivePage() == page && page.isSelectable(node, child)) {
                                page.nextFrame(LayoutNode.readOffset(PageView.findHandle(node, child), PageView.defaultFlags, 0));
                                this.removeTask(task);
                                int[] position = page.getPosition(node, child);
                                // Bounds are {x, y, width, summed height} of the item.
                                BrowserScreen.getInstance().addRawEntry(new int[]{position[0], position[1], LayoutNode.getWidthAt(page, node, child), LayoutNode.getHeightSum(page, node, child)});
                                page.version++;
                                BrowserScreen.getInstance().requestRepaint(2048);
                            } else {
                                this.removeTask(task);
                            }
                            break;
                        case 1:
                            this.screen.sendAction((byte)2);
                            this.queue.removeElement(task);
                        }

                        if (this.queue.size() != 0) {
                            // Moves on modulo the new size: running and removing index 1 of 4
                            // tasks leaves 3 and moves to index 2.
                            index = (index + 1) % this.queue.size();
                        }
                    } else {
                        try {
                            // The catch covers a queue emptied meanwhile, where the modulo would
                            // divide by zero.
                            index = (index + 1) % this.queue.size();
                        } catch (Exception e) {
                        }
                        // the task is not due yet: move on without a refresh
                        continue;
                    }
                } catch (Exception e) {
                }

                BrowserScreen.getInstance().repaint();
            } else {
                // tasks were removed from under the index: start again at the first
                index = 0;
            }
        }
    }

    /**
     * The delay is in milliseconds from now.
     */
    public final boolean schedule(Object[] task, long delay) {
        if (instance == null) {
            instance = new TaskQueue();
        }

        if (!instance.isAlive()) {
            instance.start();
        }

        long dueTime = System.currentTimeMillis() + delay;
        task[1] = new Long(dueTime);
        return this.enqueue(task);
    }
}
