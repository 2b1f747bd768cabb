package unnamed;

public final class ProjectileActor extends Actor {
}
