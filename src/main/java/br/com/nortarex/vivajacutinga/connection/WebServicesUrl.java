/*
 * Builds each endpoint URL by appending a path to one base address. The fields are computed once,
 * when the class initializes, so later changes to the base do not reach them.
 */
package br.com.nortarex.vivajacutinga.connection;

/**
 * Class used to hold web services URL
 */
public class WebServicesUrl {

    /**
     * The base is read from the vivajacutinga.ws.url system property, with the built-in address as
     * the fallback, so the property must be set before this class is first used. Because this
     * field is not a constant expression, the derived fields are not inlined into callers.
     */
    private static String WS_URL_BASE = System.getProperty("vivajacutinga.ws.url", "https://webservice.example/VivaJacutinga/resources");

    /**
     * Every path starts with a slash, so the base must not end with one. For example, LOGIN is the
     * base followed by /usuario/login.
     */
    public static final String LOGIN = WS_URL_BASE + "/usuario/login";

    public static final String UPDATE_PUSH = WS_URL_BASE + "/usuario/atualizar-dispositivos";

    public static final String FORGOT_PASSWORD = WS_URL_BASE + "/usuario/redefinir-senha";

    public static final String SIGN_UP = WS_URL_BASE + "/usuario/cadastrar";

    public static final String USER_UPDATE = WS_URL_BASE + "/usuario/atualizar";

    /**
     * Notification endpoints: the list and the unread counter.
     */
    public static final String NOTIFICATION = WS_URL_BASE + "/notificacao/listar";

    public static final String NOTIFICATION_NOT_SEEN = WS_URL_BASE + "/notificacao/contador-nao-lidas";

    /**
     * The inbox endpoints share the /inbox prefix: sending a new message, viewing messages and
     * listing the inbox.
     */
    public static final String NEW_MESSAGE_SPOKE_WELL_OR_BAD = WS_URL_BASE + "/inbox/nova-mensagem";

    public static final String LIST_MESSAGES = WS_URL_BASE + "/inbox/visualizar-mensagens";

    public static final String LIST_ADS = WS_URL_BASE + "/campanha/listar";

    public static final String LIST_INBOX = WS_URL_BASE + "/inbox/listar";

    /**
     * Survey endpoints for listing, answering and viewing; raffles have their own list and view
     * paths below.
     */
    public static final String LIST_SURVEY_AND_RAFFLE = WS_URL_BASE + "/pesquisa/listar";

    public static final String ANSWER_SURVEY = WS_URL_BASE + "/pesquisa/responder";

    public static final String RAFFLE_LIST = WS_URL_BASE + "/sorteio/listar";

    public static final String VIEW_SURVEY = WS_URL_BASE + "/pesquisa/visualizar";

    public static final String VIEW_RAFFLE = WS_URL_BASE + "/sorteio/visualizar";

    public static final String ADM_TEAM_LIST = WS_URL_BASE + "/equipe/listar";

    /**
     * Event endpoints cover listing, the user's saved filter, creating, following, unfollowing and
     * viewing.
     */
    public static final String EVENT_LIST = WS_URL_BASE + "/evento/listar";

    public static final String EVENT_FILTER = WS_URL_BASE + "/evento/obter-meu-filtro";

    public static final String EVENT_SAVE_FILTER = WS_URL_BASE + "/evento/salvar-filtro";

    public static final String EVENT_NEW = WS_URL_BASE + "/evento/cadastrar";

    public static final String EVENT_FOLLOW = WS_URL_BASE + "/evento/seguir";

    public static final String EVENT_UNFOLLOW = WS_URL_BASE + "/evento/nao-seguir";

    public static final String EVENT_VIEW = WS_URL_BASE + "/evento/visualizar";

    /**
     * Place endpoints cover listing, rating, creating and viewing.
     */
    public static final String PLACE_LIST = WS_URL_BASE + "/local/listar";

    public static final String PLACE_NEW_EVALUATION = WS_URL_BASE + "/local/avaliar";

    public static final String PLACE_NEW = WS_URL_BASE + "/local/cadastrar";

    public static final String PLACE_VIEW = WS_URL_BASE + "/local/visualizar";

    /**
     * Post endpoints under /post: the feed, like, dislike, commenting, adding and viewing.
     */
    public static final String FEED = WS_URL_BASE + "/post/feed";

    public static final String LIKE = WS_URL_BASE + "/post/like";

    public static final String DISLIKE = WS_URL_BASE + "/post/dislike";

    public static final String COMMENT = WS_URL_BASE + "/post/comentar";

    public static final String POST_ADD = WS_URL_BASE + "/post/adicionar";

    public static final String POST_VIEW = WS_URL_BASE + "/post/visualizar";


}
