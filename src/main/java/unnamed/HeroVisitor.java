package unnamed;

/** Called once for every hero, see GameScene.applyToHeroes. */
public interface HeroVisitor {
    void visit(Constants hero);
}
