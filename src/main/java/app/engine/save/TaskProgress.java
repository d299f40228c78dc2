/*
 * Tracks a player's progress along one task's planned route of scenes and stores that progress as
 * a small byte record. readTaskRecord takes the task's fixed data out of the /tkp.bin resource and
 * resets progress. load calls it before restoring the saved progress fields, and save writes those
 * fields back in the same layout. onMove receives each scene change and either moves pathIndex
 * along the route or, once the player strays, records a trail of off-route scenes until a route
 * scene is reached again. getNextStep and getStatus read that state to tell callers which port to
 * take or whether the end or finish scene has been reached.
 */
package app.engine.save;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

import app.engine.util.ConfigStore;

public class TaskProgress {
  /**
   * Parallel arrays of length taskSceneCount: the route's scene uids in order and, for each, the
   * port onMove expects the player to leave by.
   */
  byte[] taskSceneUids;
  byte[] taskScenePorts;
  
  byte taskId;
  
  byte endSceneUid;
  byte endNpcUid;
  
  /**
   * Set true by readTaskRecord only when the requested id is found in /tkp.bin; save writes the
   * full record only while it is true.
   */
  public boolean loaded = false;
  
  public boolean load(String recordName) {
    try {
      byte[] data = ConfigStore.readBytes(recordName);
      int pos = 0;
      // A first byte other than 1 means nothing was saved, and no further bytes are read.
      this.loaded = (data[pos++] == 1);
      if (this.loaded) {
        // Arguments are read left to right, so byte 1 is the task id and byte 2 the path array
        // capacity. readTaskRecord resets pathIndex, autoMode, active and pathLength and allocates
        // the path arrays, so it must run before the saved values below overwrite them; it sets
        // loaded back to false if the id is not in /tkp.bin.
        readTaskRecord(data[pos++], data[pos++]);
        this.pathIndex = data[pos++];
        this.autoMode = (data[pos++] == 1);
        this.active = (data[pos++] == 1);
        this.pathLength = data[pos++];
        for (byte i = 0; i < this.pathLength; i++) {
          this.pathScenes[i] = data[pos++];
          this.pathPorts[i] = data[pos++];
        } 
      } 
      data = null;
    } catch (RecordStoreException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } 
    // After a caught exception this is whatever loaded held when the read failed.
    return this.loaded;
  }
  
  public void save(String recordName) {
    // Seven header bytes plus one scene/port pair per trail entry, so a pathLength of 3 gives 13
    // bytes; when nothing is loaded only a leading 0 is written and the other bytes stay zero.
    int size = 7 + this.pathLength * 2;
    byte[] data = new byte[size];
    int pos = 0;
    if (this.loaded) {
      data[pos++] = 1;
      data[pos++] = this.taskId;
      // The path array capacity, which load passes back to readTaskRecord so the arrays are
      // rebuilt at the same size.
      data[pos++] = (byte)this.pathScenes.length;
      data[pos++] = this.pathIndex;
      if (this.autoMode) {
        data[pos++] = 1;
      } else {
        data[pos++] = 0;
      } 
      if (this.active) {
        data[pos++] = 1;
      } else {
        data[pos++] = 0;
      }
      data[pos++] = this.pathLength;
      for (byte i = 0; i < this.pathLength; i++) {
        data[pos++] = this.pathScenes[i];
        data[pos++] = this.pathPorts[i];
      } 
    } else {
      data[pos++] = 0;
    } 
    ConfigStore.writeBytes(recordName, data, size);
    data = null;
  }
  
  /**
   * Route and trail data are cleared, but loaded, active, autoMode and the finish and end values
   * are left as they are.
   */
  public void reset() {
    this.taskSceneUids = null;
    this.taskScenePorts = null;
    this.pathPorts = null;
    this.pathScenes = null;
    this.pathIndex = 0;
    this.taskSceneCount = 0;
    this.pathLength = 0;
  }
  
  /**
   * getNextStep and getStatus return these two in place of a port or a state.
   */
  public static final byte RESULT_FINISHED = -2;
  
  public static final byte RESULT_END_SCENE = -1;
  
  public static final byte STATE_NONE = 0;
  
  public static final byte STATE_ON_PATH = 1;
  
  /**
   * Only the uid is compared in this class; the col, row and range values are just handed out by
   * the getters below.
   */
  byte finishSceneUid;
  
  byte finishSceneCol;
  
  byte finishSceneRow;
  
  byte finishSceneRange;
  
  boolean autoMode = false;
  
  /**
   * True while the player is on the route at pathIndex, false while moves are being recorded on
   * the off-route trail.
   */
  boolean active;
  
  /**
   * Number of entries in use in pathScenes and pathPorts, the off-route trail.
   */
  byte pathLength;
  
  byte pathIndex;
  
  byte taskSceneCount;
  
  byte[] pathScenes;
  
  byte[] pathPorts;
  
  public void dump() {
    System.out.println("mFinishSceneUid:" + this.finishSceneUid);
    System.out.println("mEndSceneUid:" + this.endSceneUid);
    System.out.println("mEndNpcUid:" + this.endNpcUid);
    System.out.println("mTaskSceneCount:" + this.taskSceneCount);
    for (byte b = 0; b < this.taskSceneCount; b++)
      System.out.println(this.taskSceneUids[b] + "_" + this.taskScenePorts[b]); 
  }
  
  public void readTaskRecord(int wantedTaskId, int pathCapacity) throws IOException {
    ConfigStore articleStore = new ConfigStore("/tkp.bin");
    this.loaded = false;
    int taskCount = articleStore.readInt();
    // /tkp.bin starts with an int record count, then each record has an int id and a size. A
    // non-matching record is skipped by that size, while a matching one is read field by field,
    // each int narrowed to a byte, and the loop stops.
    for (int record = 0; record < taskCount; record++) {
      int id = articleStore.readInt();
      System.out.println("ttaskid:" + id);
      int recordSize = articleStore.readSize();
      if (id == wantedTaskId) {
        this.loaded = true;
        this.taskId = (byte)id;
        this.finishSceneUid = 
          (byte)articleStore.readInt();
        System.out.println("mFinishSceneUid:" + this.finishSceneUid);
        this.finishSceneCol = 
          (byte)articleStore.readInt();
        System.out.println("mFinishSceneCol:" + this.finishSceneCol);
        this.finishSceneRow = 
          (byte)articleStore.readInt();
        System.out.println("mFinishSceneRow:" + this.finishSceneRow);
        this.finishSceneRange = 
          (byte)articleStore.readInt();
        System.out.println("mFinishSceneRange:" + this.finishSceneRange);
        this.endSceneUid = (byte)articleStore.readInt();
        System.out.println("mEndSceneUid:" + this.endSceneUid);
        this.endNpcUid = (byte)articleStore.readInt();
        System.out.println("mEndNpcUid:" + this.endNpcUid);
        this.taskSceneCount = 
          (byte)articleStore.readInt();
        System.out.println("mTaskSceneCount:" + this.taskSceneCount);
        this.taskSceneUids = null;
        this.taskScenePorts = null;
        this.taskSceneUids = new byte[this.taskSceneCount];
        this.taskScenePorts = new byte[this.taskSceneCount];
        for (int i = 0; i < this.taskSceneCount; i++) {
          this.taskSceneUids[i] = 
            (byte)articleStore.readInt();
          System.out.println("mTaskSceneUid[" + i + "]:" + this.taskSceneUids[i]);
          this.taskScenePorts[i] = 
            (byte)articleStore.readInt();
          System.out.println("mTaskScenePort[" + i + "]:" + this.taskScenePorts[i]);
        } 
        break;
      } 
      /**
       * Reached only for records whose id did not match, because a match breaks out of the loop
       * first.
       */
      articleStore.skip(recordSize);
    } 
    articleStore.close();
    // Path arrays are reallocated and progress reset whether or not the id was found.
    this.pathPorts = null;
    this.pathPorts = new byte[pathCapacity];
    this.pathScenes = null;
    this.pathScenes = new byte[pathCapacity];
    this.pathLength = 0;
    this.pathIndex = 0;
    this.active = true;
    this.autoMode = false;
    dump();
  }
  
  public void setAutoMode(boolean autoMode) {
    this.autoMode = autoMode;
  }
  
  public boolean isAutoMode() {
    return this.autoMode;
  }
  
  public int getFinishSceneCol() {
    return this.finishSceneCol;
  }
  
  public int getFinishSceneRow() {
    return this.finishSceneRow;
  }
  
  public int getFinishSceneRange() {
    return this.finishSceneRange;
  }
  
  public int getEndNpcUid() {
    return this.endNpcUid;
  }
  
  public int getNextStep() {
    if (this.active) {
      // In auto mode only the end scene stops the walk; otherwise only the finish scene does. Any
      // other route scene yields the port stored for it.
      if (this.autoMode) {
        if (this.taskSceneUids[this.pathIndex] == this.endSceneUid)
          return RESULT_END_SCENE; 
      } else if (this.taskSceneUids[this.pathIndex] == this.finishSceneUid) {
        return RESULT_FINISHED;
      } 
      return this.taskScenePorts[this.pathIndex];
    } 
    // Off the route the answer is the port of the latest trail entry; this needs pathLength of at
    // least 1, which onMove provides when it leaves the route.
    return this.pathPorts[this.pathLength - 1];
  }
  
  public byte getStatus() {
    // Unlike getNextStep, this checks the end scene before the finish scene whatever autoMode is,
    // so a scene that is both reports RESULT_END_SCENE.
    if (this.active) {
      if (this.taskSceneUids[this.pathIndex] == this.endSceneUid)
        return RESULT_END_SCENE; 
      if (this.taskSceneUids[this.pathIndex] == this.finishSceneUid) {
        return RESULT_FINISHED;
      }
      return STATE_ON_PATH;
    } 
    return STATE_NONE;
  }
  
  /**
   * Returns the index of the first route scene with this uid, or -1.
   */
  int findTaskScene(int sceneUid) {
    for (byte b = 0; b < this.taskSceneCount; b++) {
      if (this.taskSceneUids[b] == sceneUid)
        return b; 
    } 
    return -1;
  }
  
  /**
   * Revisiting a scene already on the trail cuts the trail back to that entry and drops the loop:
   * with trail A, B, C, a move into B leaves A, B. A new scene is appended with its port.
   */
  void addPathEntry(int sceneUid, int port) {
    for (byte b = 0; b < this.pathLength; b++) {
      if (this.pathScenes[b] == sceneUid) {
        this.pathLength = (byte)(b + 1);
        return;
      } 
    } 
    this.pathScenes[this.pathLength] = (byte)sceneUid;
    this.pathPorts[this.pathLength] = (byte)port;
    this.pathLength = (byte)(this.pathLength + 1);
  }
  
  /* Maps the offset between two points to one of eight direction codes (0-7), or 8 when both offsets are within range. */
  public int getDirection(int x, int y, int targetX, int targetY, int range) {
    // Offsets run from the target to the point, so code 0 means a smaller y than the target, 2 a
    // larger x, 4 a larger y and 6 a smaller x, with odd codes for the diagonals between them.
    int dx = x - targetX;
    int dy = y - targetY;
    int absDx = Math.abs(dx);
    int absDy = Math.abs(dy);
    // Both offsets must be strictly below range: with range 10, an offset of exactly 10 still gets
    // a direction.
    if (absDx < range && absDy < range)
      return 8; 
    if (dx == 0) {
      if (dy < 0)
        return 0; 
      return 4;
    } 
    if (dy == 0) {
      if (dx < 0)
        return 6; 
      return 2;
    } 
    // In each quadrant the smaller offset is taken as a percentage of the larger. Under 41, close
    // to tan 22.5 degrees, the nearer axis code wins; otherwise the diagonal does. dx 3, dy -10
    // gives 30, so 0; dx 5, dy -10 gives 50, so 1.
    if (dx > 0 && dy < 0)
      if (absDx < absDy) {
        if (absDx * 100 / absDy < 41)
          return 0; 
        return 1;
      }  else {
        if (absDy * 100 / absDx < 41)
          return 2; 
        return 1;
      }  
    if (dx > 0 && dy > 0)
      if (absDx < absDy) {
        if (absDx * 100 / absDy < 41)
          return 4; 
        return 3;
      }  else {
        if (absDy * 100 / absDx < 41)
          return 2; 
        return 3;
      }  
    if (dx < 0 && dy > 0)
      if (absDx < absDy) {
        if (absDx * 100 / absDy < 41)
          return 4; 
        return 5;
      }  else {
        if (absDy * 100 / absDx < 41)
          return 6; 
        return 5;
      }  
    if (dx < 0 && dy < 0)
      if (absDx < absDy) {
        if (absDx * 100 / absDy < 41)
          return 0; 
        return 7;
      }  else {
        if (absDy * 100 / absDx < 41)
          return 6; 
        return 7;
      }  
    return 0;
  }
  
  public void onMove(int port, int sceneUid, int scenePort) {
    if (this.active) {
      // Leaving the current route scene by its expected port advances one step, but never past the
      // last route scene.
      if (this.pathIndex < this.taskSceneCount - 1 && port == 
        this.taskScenePorts[this.pathIndex]) {
        this.pathIndex = (byte)(this.pathIndex + 1);
        System.out.println("进入正确路径,路径指示加1" + this.pathIndex);
        return;
      } 
      // Entering the previous route scene steps back by one.
      if (this.pathIndex > 0 && sceneUid == this.taskSceneUids[this.pathIndex - 1]) {
        this.pathIndex = (byte)(this.pathIndex - 1);
        System.out.println("往回走一个正确场景。" + this.pathIndex);
        return;
      } 
      // Any other move leaves the route and starts a fresh trail holding this scene and port, in
      // the arrays readTaskRecord allocated.
      this.active = false;
      this.pathLength = 0;
      this.pathScenes[this.pathLength] = (byte)sceneUid;
      this.pathPorts[this.pathLength] = (byte)scenePort;
      this.pathLength = (byte)(this.pathLength + 1);
    } else {
      // Off the route, reaching any route scene rejoins the route at that scene's index and drops
      // the trail; any other scene extends the trail through addPathEntry.
      int index = findTaskScene(sceneUid);
      if (index >= 0) {
        this.pathLength = 0;
        this.active = true;
        this.pathIndex = (byte)index;
        System.out.println("进入正确场景" + this.pathIndex);
      } else {
        System.out.println("添加一个错误路径" + this.pathIndex);
        addPathEntry(sceneUid, scenePort);
      } 
    } 
  }
}
