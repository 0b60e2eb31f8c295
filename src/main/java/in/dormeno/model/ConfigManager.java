/*
 * Keeps app-wide configuration in memory behind one lazily created singleton with a synchronized
 * getter. It holds the environment config, the main config, a token and an extra config string.
 * Callers set these values and read them back unchanged; nothing here loads or saves them.
 */
package in.dormeno.model;

import in.dormeno.model.bean.Config;
import in.dormeno.model.bean.EnvConfig;

public class ConfigManager {

    private static ConfigManager instance;
    /**
     * Starts as an empty string; LoginActivity stores the game token here after a successful
     * login.
     */
    private String token = "";

    private EnvConfig envConfig;

    private Config config = null;

    private String extraConfig;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private ConfigManager() {

    }

    public EnvConfig getEnvConfig() {
        return envConfig;
    }

    public void setEnvConfig(EnvConfig envConfig) {
        this.envConfig = envConfig;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExtraConfig(String extraConfig) {
        this.extraConfig = extraConfig;
    }

    public String getExtraConfig() {
        return extraConfig;
    }
}
