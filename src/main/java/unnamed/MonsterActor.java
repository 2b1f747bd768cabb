package unnamed;

public final class MonsterActor extends Actor {
}
