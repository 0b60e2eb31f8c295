/*
 * Callback whose answer data is parsed into a GameToken.
 */
package in.dormeno.core.net.callback;

import in.dormeno.model.bean.GameToken;

public abstract class GameTokenCallback extends BaseCallback<GameToken> {

    public GameTokenCallback() {
        super(GameToken.class);
    }
}
