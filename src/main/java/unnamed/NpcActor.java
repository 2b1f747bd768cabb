package unnamed;

public final class NpcActor extends Actor {
    public int bossIndex = -1;
}
