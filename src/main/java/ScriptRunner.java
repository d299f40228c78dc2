/*
 * Runs script commands on behalf of a ScriptVm and changes the game through the canvas's session,
 * actor lists, camera and text box. execute loads a script into the VM, and acceptInput passes
 * input to it. runCommand is the entry for each command: it sets argIndex back to 0 and hands the
 * command number to dispatchCommand. A true result means the command is finished, and false means
 * it is still pending. Commands that last several ticks keep their progress in fields. The camera
 * pan and the option menu share the moving flag, the wait command uses loopCount, and the pan uses
 * stepCount and waitTicks.
 */
import app.engine.save.BattleState;
import app.engine.script.ScriptHost;
import app.engine.script.ScriptVm;
import app.engine.data.util.BitUtil;
import engine.sprite.Actor;
import javax.microedition.lcdui.Graphics;

public class ScriptRunner implements ScriptHost {
    int frameCount = 0;   // 帧计数
    boolean running = false;
    GameCanvas game;
    /**
     * True while a camera pan (command 8, type 1) or an option menu (command 2) is running, so
     * later calls skip their setup. Both commands use this one flag, and each clears it when it
     * finishes.
     */
    boolean moving;
    /**
     * Only command 4 uses this. It is set back to 0 on the call that completes the wait.
     */
    int loopCount; // 循环计数
    public ScriptVm vm;
    /**
     * How many ticks a camera pan lasts, taken as the pan distance divided by 8; tickWait reads it
     * on each call.
     */
    int stepCount;
    /**
     * Cursor for readInt and readString, advanced by one on each read; queryState sets it back to
     * 0.
     */
    int readIndex = 0;
    /**
     * Cursor for readArgInt and readArgString. runCommand sets it to 0 before each command, so the
     * first read always gets argument 0.
     */
    int argIndex = 0;

    public ScriptRunner(GameCanvas canvas) {
        game = canvas;
        // The runner passes itself to the VM as its host, and the VM starts disabled.
        vm = new ScriptVm(this, false, 3, 5, 5);
        vm.setEnabled(false);
        // busy is static, so setting it here also changes the value that every other ScriptRunner
        // sees.
        busy = false;
        loopCount = 0;
        moving = false;
    }

    /**
     * After this call game is null. Any later command or query that reaches game would throw a
     * NullPointerException, so this must be the last call.
     */
    public void release() {
        vm.release(); // 清理资源
        busy = false;
        game = null;
    }

    public void render(Graphics graphics) {
        frameCount++;
    }

    public void onEvent(int event) {
    }

    /**
     * Sets both read cursors, lastCmd, busy and waitTicks back to their start values. moving,
     * loopCount and stepCount are left as they are, so a pan, menu or wait that is running keeps
     * its progress.
     */
    public void resetState() {
        readIndex = 0; // 重置读取索引
        lastCmd = 0;
        argIndex = 0; // 重置参数索引
        busy = false;
        waitTicks = 0;
    }

    int lastCmd = 0;
    /**
     * Static, so every ScriptRunner shares this one flag.
     */
    static boolean busy = false;
    int waitTicks = 0; // 等待计数器

    /**
     * Any exception thrown by load is printed and swallowed, so the caller gets no sign that
     * loading failed.
     */
    public void execute(String script) {
        try {
            vm.load(script);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The script is loaded before the key is passed on, so the key goes to the script that was
     * just loaded.
     */
    public void runAndWait(String script, String key) {
        execute(script);
        acceptInput(key);
    }

    /** The hero's and the monsters' name for runAndWait. */
    public void play(String script, String key) {
        runAndWait(script, key);
    }

    public void sendText(String text) {
        vm.showText(text);
    }

    public void pushString(String s) {
        vm.pushString(s);
    }

    // ================= 输入 =================
    public boolean acceptInput(String key) {
        // Returns true whatever the VM does with the key.
        vm.accept(key);
        return true;
    }

    // ================= 取值系统 =================

    private int readInt() {
        // The post-increment makes each call read the next slot, starting from readIndex. After a
        // reset, the first call reads slot 0.
        return vm.getInt(readIndex++);
    }

    private String readString() {
        return vm.getString(readIndex++);
    }

    /**
     * Answers a query from the session. Type 12 gives 1 or 0 depending on whether the condition is
     * met, type 30 gives the stage, 31 gives the hero type, and any other type gives 0. Each query
     * also sets readIndex back to 0.
     */
    public int queryState(int type) {
        readIndex = 0;
        if (type == 12)
            return game.session.isConditionMet() ? 1 : 0;
        else if (type == 30)
            return game.session.getStage();
        else if (type == 31)
            return game.session.getHeroType();
        else
            return 0;
    }

    private int readArgInt() {
        return vm.getArg(argIndex++);
    }

    private String readArgString() {
        return vm.getArgString(argIndex++);
    }

    // ================= 执行 =================

    int prevType; // 前次对象类别

    int prevIndex; // 前次对象索引

    /**
     * Returns true on the call where the counter goes above limit, and sets the counter back to 0
     * at that point. With limit 3, calls one to three return false and the fourth returns true.
     * With limit 0, the first call returns true.
     */
    private boolean tickWait(int limit) {
        waitTicks++;

        if (waitTicks > limit) {
            waitTicks = 0;
            return true;
        }

        return false;
    }

    /**
     * Reads arguments 0 to 2 by fixed position rather than through argIndex. Type 0 focuses on an
     * actor at once, type 1 changes the followed actor and waits out a pan over several ticks,
     * type 2 focuses on raw coordinates, and any other type reads two arguments and finishes.
     */
    private boolean handleCamera() {

        int type = vm.getArg(0); // 操作类型
        int x = vm.getArg(1); // 对象类别或X坐标
        int y = vm.getArg(2); // 对象编号或Y坐标

        if (type == 0) {

            // The category is stored even when x matches no branch below, and in that case followedIndex
            // keeps its old value.
            BoardView.followedCategory = x;

            // Category 3 is the heroes, 1 the npcs and 0 the props. Effects (category 4) are
            // handled only by type 1. The actor's position is divided by GameCanvas.scale before
            // it is passed to focus.
            if (x == 3) {
                game.camera.focus(
                        game.heroes.getX(game.heroes.indexOf((short) y)) / GameCanvas.scale,
                        game.heroes.getY(game.heroes.indexOf((short) y)) / GameCanvas.scale, GameCanvas.scale);

                BoardView.followedIndex = game.heroes.indexOf((short) y);
            } else if (x == 1) {
                game.camera.focus(
                        game.npcs.getX(game.npcs.indexOf((short) y)) / GameCanvas.scale,
                        game.npcs.getY(game.npcs.indexOf((short) y)) / GameCanvas.scale, GameCanvas.scale);

                BoardView.followedIndex = game.npcs.indexOf((short) y);
            } else if (x == 0) {
                game.camera.focus(
                        game.props.getX(game.props.indexOf((short) y)) / GameCanvas.scale,
                        game.props.getY(game.props.indexOf((short) y)) / GameCanvas.scale, GameCanvas.scale);

                BoardView.followedIndex = game.props.indexOf((short) y);
            }

            // 直接完成
            return true;

        } else if (type == 1) {

            // 初始化插值参数
            if (!moving) {

                // The previous target is saved before followedCategory and followedIndex are overwritten, so the
                // pan distance is measured from it.
                prevType = BoardView.followedCategory;
                prevIndex = BoardView.followedIndex;
                // The new category x and the previous followedCategory must each be 3, 1, 0 or 4.
                // The distance below reads positions from both actors.
                Actor newActor = null;

                // 当前
                BoardView.followedCategory = x;
                if (x == 3) {
                    BoardView.followedIndex = game.heroes.indexOf((short) y);
                    newActor = game.heroes;
                } else if (x == 1) {
                    BoardView.followedIndex = game.npcs.indexOf((short) y);
                    newActor = game.npcs;
                } else if (x == 0) {
                    BoardView.followedIndex = game.props.indexOf((short) y);
                    newActor = game.props;
                } else if (x == 4) {
                    BoardView.followedIndex = game.effects.indexOf((short) y);
                    newActor = game.effects;
                }

                Actor oldActor = null;
                if (prevType == 3) {
                    oldActor = game.heroes;
                } else if (prevType == 1) {
                    oldActor = game.npcs;
                } else if (prevType == 0) {
                    oldActor = game.props;
                } else if (prevType == 4) {
                    oldActor = game.effects;
                }

                // These are the actors' raw positions. Unlike the focus calls, they are not
                // divided by scale.
                int dx = Math.abs(newActor.getX(BoardView.followedIndex) - oldActor.getX(prevIndex));
                int dy = Math.abs(newActor.getY(BoardView.followedIndex) - oldActor.getY(prevIndex));

                // The pan length is the larger of the two axis distances, not the straight-line
                // distance.
                int dist = dx > dy ? dx : dy;

                // For example, dx 100 and dy 40 give dist 100 and stepCount 12, so tickWait
                // returns true on the thirteenth call.
                stepCount = dist / 8;

                moving = true;
            }

            // This branch never calls camera.focus. It only swaps the followed target and waits
            // stepCount + 1 ticks.
            if (tickWait(stepCount)) { // 到达判定
                moving = false;
                return true;
            }

            return false;
        } else if (type == 2) { // 直接定位
            // x and y are taken as coordinates here and divided by scale, as in type 0.
            game.camera.focus(x / GameCanvas.scale, y / GameCanvas.scale, GameCanvas.scale);

            return true;
        } else {
            // Other types only move argIndex past two arguments and use neither value.
            readArgInt();
            readArgInt();

            return true;
        }
    }

    /**
     * Returns true when the command has finished and false while it is still pending. An unknown
     * command number returns false.
     */
    boolean dispatchCommand(int cmd) {
        if (cmd == 0) {
            // Ends the script and marks the session's script as inactive.
            vm.finish();
            game.session.setScriptActive(false);
            return true;
        }

        // ================= OPTION =================
        if (cmd == 2) {   // 显示选项菜单
            // The setup runs once per menu. The menu waits for input and cannot be cancelled. In
            // simple mode only the prompt text is shown. Otherwise the option type picks a choice
            // mode (1 gives 0, 4 gives 1, 3 gives 2, 2 or 102 gives 3, anything else gives -1),
            // and effect 213 is spawned with category 100 and the option type.
            if (!moving) {
                int optType = vm.getArg(0);
                moving = true;
                game.session.setWaiting(true);
                game.session.setCancelable(false);
                if (game.session.isSimpleMode()) {
                    game.textBox.clear();
                    game.textBox.show(
                            vm.getArgString(1),
                            GameCanvas.width - 10,
                            GameCanvas.font.getHeight() * 2,
                            false, 0, 16777215);
                } else {
                    if (optType == 1) {
                        game.session.setChoiceMode(0);
                    } else if (optType == 4) {
                        game.session.setChoiceMode(1);
                    } else if (optType == 3) {
                        game.session.setChoiceMode(2);
                    } else if (optType == 2 || optType == 102) {
                        game.session.setChoiceMode(3);
                    } else {
                        game.session.setChoiceMode(-1);
                    }

                    game.textBox.clear();
                    game.textBox.show(
                            vm.getArgString(1),
                            GameCanvas.width - 20, 48,
                            false, 0, 16777215);
                    game.effects.spawn(
                            0, 0,
                            (short) 213,
                            (byte) 0,
                            (byte) 0,
                            false, "null",
                            (byte) 100,
                            (byte) optType,
                            (byte) 0, (short) 0);
                }
            }

            // Stays pending for as long as the session reports a choice in progress. It then
            // clears moving and the choice mode.
            if (game.session.isChoosing()) {
                return false;
            }

            moving = false;
            game.session.setChoiceMode(-1);
            return true;
        }

        // ================= SCRIPT =================
        if (cmd == 1) {
            // Argument 0 is the mission number. It is used to set the state, load from
            // /mission.dat and select, in that order.
            BattleState.setState(vm.getArg(0), (byte) 1);

            BattleState.loadMission("/mission.dat", vm.getArg(0));
            BattleState.select(vm.getArg(0));
            // Applies the entry to the inventory only if there is at least one entry and the first
            // one is of type 1. The name of entry 0 is then shown whatever its type.
            if (BattleState.count() > 0 && BattleState.getType(0) == 1) {
                BattleState.apply(game.session.inventory);
            }
            game.session.showMessage(BattleState.getName(0), 4, 0);
            return true;
        }
        // ================= CHAR_SET =================
        if (cmd == 3) {
            // When argument 4 is 0, this sets an animation frame on a hero (argument 0 equal to 3)
            // or otherwise on an npc. When argument 4 is not 0, it sets the action and visibility
            // of a prop or an effect.
            if (vm.getArg(4) == 0) {
                if (vm.getArg(0) == 3) {
                    // The pose in argument 2 is mapped to a frame for hero types 2 and 3. Other
                    // hero types, and poses not listed, keep the value of argument 2. For example,
                    // pose 5 with hero type 3 gives frame 36.
                    int frameIndex = vm.getArg(2);

                    if (vm.getArg(2) == 0) {
                        if (game.session.getHeroType() == 2) {
                            frameIndex = 18;
                        } else if (game.session.getHeroType() == 3) {
                            frameIndex = 32;
                        }
                    } else if (vm.getArg(2) == 1) {
                        if (game.session.getHeroType() == 2) {
                            frameIndex = 19;
                        } else if (game.session.getHeroType() == 3) {
                            frameIndex = 33;
                        }
                    } else if (vm.getArg(2) == 5) {
                        if (game.session.getHeroType() == 2) {
                            frameIndex = 22;
                        } else if (game.session.getHeroType() == 3) {
                            frameIndex = 36;
                        }
                    } else if (vm.getArg(2) == 9) {
                        // Pose 9 shakes the view for every hero type. Pose 11 does so for all
                        // types except type 2.
                        if (game.session.getHeroType() == 2) {
                            frameIndex = 23;
                            game.shake(2);
                            ConfigStore.setValue(3, 0, 18, 0);
                        } else if (game.session.getHeroType() == 3) {
                            frameIndex = 40;
                            game.shake(2);
                            ConfigStore.setValue(3, 0, 18, 0);
                        } else {
                            game.heroes.drawRingInner();
                            game.shake(2);
                        }
                    } else if (vm.getArg(2) == 10) {
                        if (game.session.getHeroType() == 2) {
                            frameIndex = 24;
                        } else if (game.session.getHeroType() == 3) {
                            frameIndex = 41;
                        }
                    } else if (vm.getArg(2) == 11) {
                        if (game.session.getHeroType() == 2) {
                            frameIndex = 25;
                        } else if (game.session.getHeroType() == 3) {
                            frameIndex = 42;
                            game.shake(2);
                        } else {
                            game.heroes.drawRow(2, 0, 12, 3);
                            game.shake(2);
                        }
                    } else if (vm.getArg(2) == 13) {
                        if (game.session.getHeroType() == 2) {
                            frameIndex = 27;
                        } else if (game.session.getHeroType() == 3) {
                            frameIndex = 44;
                        }
                    }

                    ConfigStore.applyFrame(
                            game.heroes,
                            vm.getArg(0),
                            game.heroes.indexOf((short) vm.getArg(1)),
                            frameIndex,
                            vm.getArg(3));
                } else {
                    ConfigStore.applyFrame(
                            game.npcs,
                            vm.getArg(0),
                            game.npcs.indexOf((short) vm.getArg(1)),
                            (byte) vm.getArg(2),
                            (byte) vm.getArg(3));
                }
            } else {
                // Only categories 0 and 4 do anything in this branch. Argument 3 sets the actor
                // visible when it is not zero.
                if (vm.getArg(0) == 0) {
                    game.props.setAction(
                            game.props.indexOf((short) vm.getArg(1)),
                            vm.getArg(2),
                            0);
                    game.props.setVisible(
                            game.props.indexOf((short) vm.getArg(1)),
                            vm.getArg(3) != 0);
                } else if (vm.getArg(0) == 4) {
                    game.effects.setAction(
                            game.effects.indexOf((short) vm.getArg(1)),
                            vm.getArg(2),
                            0);
                    game.effects.setVisible(
                            game.effects.indexOf((short) vm.getArg(1)),
                            vm.getArg(3) != 0);
                }
            }

            return true;
        }

        // ================= WAIT =================
        if (cmd == 4) { // 等待时间
            // Finishes once the count goes above argument 0. With argument 0 equal to 30, the 31st
            // call returns true.
            loopCount++;

            if (loopCount > vm.getArg(0)) {
                loopCount = 0;
                return true;
            }

            return false;
        }

        // ================= CHAR_ADD =================
        if (cmd == 5) { // 创建角色
            // Arguments 1 to 11 go into spawn, except that argument 7 is skipped and an empty
            // string is passed in its place. Argument 6 becomes the boolean flag. Only npcs are
            // registered and given a frame.
            if (vm.getArg(0) == 1) {
                int slot = game.npcs.spawn(vm.getArg(1), vm.getArg(2), (short) vm.getArg(3), (byte) vm.getArg(4), (byte) vm.getArg(5), vm.getArg(6) != 0, "", (byte) vm.getArg(8), (byte) vm.getArg(9), (byte) vm.getArg(10), (short) vm.getArg(11));
                ConfigStore.register(game.npcs, 1, slot);
                ConfigStore.applyFrame(game.npcs, 1, slot, (byte) vm.getArg(10), (byte) vm.getArg(6));
            } else if (vm.getArg(0) == 0) {
                game.props.spawn(vm.getArg(1), vm.getArg(2), (short) vm.getArg(3), (byte) vm.getArg(4), (byte) vm.getArg(5), vm.getArg(6) != 0, "", (byte) vm.getArg(8), (byte) vm.getArg(9), (byte) vm.getArg(10), (short) vm.getArg(11));
            } else if (vm.getArg(0) == 4) {
                game.effects.spawn(vm.getArg(1), vm.getArg(2), (short) vm.getArg(3), (byte) vm.getArg(4), (byte) vm.getArg(5), vm.getArg(6) != 0, "", (byte) vm.getArg(8), (byte) vm.getArg(9), (byte) vm.getArg(10), (short) vm.getArg(11));
            }

            return true;
        }
        // ================= CHAR_REMOVE =================
        if (cmd == 6) {  // 移除角色
            // The first read only moves past argument 0, so id comes from argument 1. The category
            // is then read again with vm.getArg(0).
            readArgInt();

            int id = readArgInt();

            if (vm.getArg(0) == 1) {
                game.npcs.remove(
                        game.npcs.indexOf((short) id),
                        true);
                // In area 26, effect 207 is spawned at the position the npcs list gives for
                // argument 1. This lookup runs after the remove call.
                if (game.session.getArea() == 26) {
                    game.effects.spawn(
                            game.npcs.getX(game.npcs.indexOf((short) vm.getArg(1))),
                            game.npcs.getY(game.npcs.indexOf((short) vm.getArg(1))),
                            (short) 207,
                            (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                }
            } else if (vm.getArg(0) == 0) {
                game.props.remove(
                        game.props.indexOf((short) id),
                        true);
            } else if (vm.getArg(0) == 4) {
                game.effects.remove(
                        game.effects.indexOf((short) id),
                        true);
            }

            return true;
        }

        // ================= CHAR_MOVE =================
        if (cmd == 7) {  // 移动角色
            // [0]=type [1]=index [2]=toX [3]=toY
            if (vm.getArg(0) == 3) {
                game.heroes.moveTo(
                        game.heroes.indexOf((short) vm.getArg(1)),
                        vm.getArg(2),
                        vm.getArg(3));
            } else if (vm.getArg(0) == 1) {
                game.npcs.moveTo(
                        game.npcs.indexOf((short) vm.getArg(1)),
                        vm.getArg(2),
                        vm.getArg(3));
            } else if (vm.getArg(0) == 0) {
                game.props.moveTo(
                        game.props.indexOf((short) vm.getArg(1)),
                        vm.getArg(2),
                        vm.getArg(3));
            } else if (vm.getArg(0) == 4) {
                game.effects.moveTo(
                        game.effects.indexOf((short) vm.getArg(1)),
                        vm.getArg(2),
                        vm.getArg(3));
            }

            return true;
        }

        // 命令 8：镜头移动
        if (cmd == 8) {
            return handleCamera();
        }

        // Command 9 returns false on every call. Commands 13, 17, 24, 25, 27 and 29 finish at once
        // and do nothing else.
        if (cmd == 9) {
            return false;
        }

        if (cmd == 10) {
            // A non-zero argument 0 sets the flag and zero clears it. Command 11 sets mirroring
            // the same way.
            game.session.setCameraLocked(vm.getArg(0) != 0);
            return true;
        }

        if (cmd == 11) {
            game.session.setMirrored(vm.getArg(0) != 0);
            return true;
        }

        if (cmd == 13) {
            return true;
        }

        if (cmd == 14) {
            // Ends the script and switches the session to the state in argument 0. Unlike command
            // 0, it leaves the script-active flag unchanged.
            vm.finish();
            game.session.changeState(vm.getArg(0));
            return true;
        }

        // 命令 22：等待角色移动完成
        if (cmd == 22) {
            // Stays pending until the actor named by argument 1 has arrived. A category other than
            // 1, 4, 0 or 3 returns false on every call.
            if (vm.getArg(0) == 1) {
                if (game.npcs.hasArrived(
                        game.npcs.indexOf((short) vm.getArg(1)))) {
                    return true;
                }
            } else if (vm.getArg(0) == 4) {
                if (game.effects.hasArrived(
                        game.effects.indexOf((short) vm.getArg(1)))) {
                    return true;
                }
            } else if (vm.getArg(0) == 0) {
                if (game.props.hasArrived(
                        game.props.indexOf((short) vm.getArg(1)))) {
                    return true;
                }
            } else if (vm.getArg(0) == 3) {
                if (game.heroes.hasArrived(
                        game.heroes.indexOf((short) vm.getArg(1)))) {
                    return true;
                }
            }
            return false;
        }

        if (cmd == 24) {
            return true;
        }

        if (cmd == 15) {
            game.session.setSkillMode(vm.getArg(0) != 0);
            return true;
        }

        if (cmd == 18) {
            // Finishes only when ConfigStore value (3, 0, 0) is 0, 18 or 32. Otherwise it is
            // polled again.
            if (ConfigStore.getValue(3, 0, 0) == 0 || ConfigStore.getValue(3, 0, 0) == 18 || ConfigStore.getValue(3, 0, 0) == 32) {
                return true;
            }
            return false;
        }

        if (cmd == 25) {
            return true;
        }

        if (cmd == 17) {
            return true;
        }

        // Runs the action chosen by argument 0 and always returns true. Actions 2, 5 and 6 also
        // end the script through vm.finish.
        if (cmd == 26) {
            if (vm.getArg(0) == 0) {
                game.session.inventory.addItem(154, 1);
                game.session.inventory.setPage(1);
                BoardView.nextState2 = 4;
                game.session.boardMode = 0;
            } else if (vm.getArg(0) == 1) {
                game.textBox.clear();
                game.session.boardMode = 3;
            } else if (vm.getArg(0) == 2) {
                game.session.boardMode = 0;
                game.session.inventory.removeItem(154, 1);
                BoardView.nextState2 = 0;
                game.session.changeState(8);
                vm.finish();
            } else if (vm.getArg(0) == 3) {
                ConfigStore.setValue(3, 0, 15, 88);
                game.session.showMessage(BitUtil.getLabel(88, 1), 0, 1);
            } else if (vm.getArg(0) == 4) {
                int gold = game.session.inventory.getGold();

                // Gold and exp are each capped at 999999. For example, 998000 gold plus 3000 gives
                // 1001000, which is stored as 999999.
                gold += 3000;
                int exp = game.session.getExp();

                exp += 100;
                if (gold > 999999) {
                    gold = 999999;
                }
                if (exp > 999999) {
                    exp = 999999;
                }

                game.session.setExp(exp);
                game.session.inventory.setGold(gold);
                game.session.inventory.addItem(59, 10);
                // The messages always show 3000 and 100, even when the cap stored a smaller
                // increase.
                game.session.showMessage(game.session.getText(189),
                        3, 3000);
                game.session.showMessage(game.session.getText(190),
                        3, 100);
                game.session.showMessage(BitUtil.getLabel(59, 1), 0, 10);
            } else if (vm.getArg(0) == 5) {
                vm.finish();
                game.session.setScriptActive(false);
                BoardView.nextState2 = 23;
            } else if (vm.getArg(0) == 6) {
                vm.finish();
                game.session.setScriptActive(false);
                game.session.setFinished(true);
                game.session.changeState(2);
            } else if (vm.getArg(0) == 7) {
                game.session.triggerEvent(25);
                game.session.showMessage(
                        game.session.getText(252),
                        1, 0);
            } else if (vm.getArg(0) == 8) {
                game.session.cursorX = 0;
                BoardView.nextState2 = 8;
            } else if (vm.getArg(0) == 9) {
                game.session.cursorX = 1;
                game.textBox.clear();
            } else if (vm.getArg(0) == 10) {
                // The cursor moves to 2 only if the slot kind at menuIndex2 is not 0.
                if (game.session.getSlotKind(game.session.menuIndex2) != 0) {
                    game.session.cursorX = 2;
                }
            } else if (vm.getArg(0) == 11) {
                game.session.setSlotKind(0, 1);
                game.session.setSlotKind(1, 2);
                game.session.setSlotKind(2, 3);
            } else if (vm.getArg(0) == 12) {
                BoardView.nextState2 = 0;
                game.session.cursorX = 0;
            } else if (vm.getArg(0) == 13) {
                game.session.showMessage(true, 273);
            }

            return true;
        }

        if (cmd == 27) {
            return true;
        }

        if (cmd == 29) {
            return true;
        }

        if (cmd == 23) {
            // Ends the current scene first, then marks the script as active.
            game.session.endScene();
            game.session.setScriptActive(true);
            return true;
        }

        return false;
    }

    /**
     * Logs the command only when it differs from lastCmd. lastCmd stores the number cast to a
     * byte, so a number above 127 wraps (200 is stored as -56). It then never matches the next
     * call's value and is logged on every call.
     */
    public boolean runCommand(int cmd) {
        if (lastCmd != cmd) {
            lastCmd = (byte) cmd;
            System.out.println("发布命令 runCmd：" + lastCmd);
        }
        argIndex = 0;

        boolean done = dispatchCommand(cmd);
        if (done) {
            // Setting -1 after a command finishes means the next run of the same command is logged
            // again.
            lastCmd = -1;
        }
        return done;
    }

}
