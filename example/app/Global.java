/*
 * Uses BaseGlobal's settings as they are and adds nothing.
 */
import dna.play.util.settings.BaseGlobal;

public class Global extends BaseGlobal {
}
