package unnamed;

class HashCounter {

  private final byte[] counts = new byte[32];

  public HashCounter() {}

  // Counts are stored plus one, so an empty slot reads back as -1.
  void setCount(String key, int count) {
    final boolean flag = RuntimeFlag.isSet();
    final int idx = slotFor(key);
    if (count < 255) {
      this.counts[idx] = (byte) (count + 1);
      if (!flag) {
        return;
      }
    }
    this.counts[idx] = 0;
  }

  int getCount(Object key) {
    int idx = slotFor(key);
    return ((counts[idx] & 0xFF) - 1);
  }

  private int slotFor(Object key) {
    return key.hashCode() & (counts.length - 1);
  }
}
