package identity;

/**
 * The caller's identity, stored by an application's own action under BaseController.TOKEN.
 */
public class Token {
}
