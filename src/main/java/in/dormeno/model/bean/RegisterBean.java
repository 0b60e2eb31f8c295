package in.dormeno.model.bean;

/**
 * The answer to a registration; the caller only needs to know that it succeeded.
 */
public class RegisterBean {
}
