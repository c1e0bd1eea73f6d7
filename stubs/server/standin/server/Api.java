// Stand-in for the app's REST backend: every endpoint the app calls (paths as WebServicesUrl builds
// them, parameters and JSON keys as the app's controllers and beans send and read them), plus one
// admin endpoint standing in for the backend's web panel. Answers are computed from the Store.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import standin.server.Store.*;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

final class Api {

    /** A failure answer: status >= 300 with a plain-text body (screens compare some of these exactly). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Fail(int status, String text) { super(text); this.status = status; }
    }

    interface Handler { Object handle(Map<String, String> query, JsonElement body); }

    static final String API = "/VivaJacutinga/resources", ADMIN = "/VivaJacutinga/admin";

    // Texts the app compares exactly.
    static final String NO_NOTIFICATIONS = "Não existem notificações";
    static final String NO_UNREAD = "Não existem notificações não lidas";
    static final String NO_INBOX = "Não existem inbox";
    static final String NO_CAMPAIGNS = "Não existem campanhas";
    static final String NO_TEAM = "Não existe equipe cadastrada no momento";
    static final String NO_POSTS = "Não existem posts";
    static final String NO_EVENTS = "Não existem eventos";
    static final String NO_PLACES = "Não existem locais";
    /** = string resource notification_expired_survey. */
    static final String EXPIRED_SURVEY = "Esta pesquisa expirou";
    /** = string resource survey_no_raffle. */
    static final String NO_RAFFLE = "Pesquisa sem sorteio";

    private static final Gson GSON = new Gson();
    private final Store s;
    private final Map<String, Map<String, Handler>> routes = new HashMap<>();   // path -> method -> handler

    Api(Store store) {
        s = store;
        post("/usuario/login", this::login);
        post("/usuario/cadastrar", this::signUp);
        post("/usuario/redefinir-senha", this::resetPassword);
        post("/usuario/atualizar", this::updateUser);
        post("/usuario/atualizar-dispositivos", this::updateDevices);
        get("/notificacao/listar", this::notifications);
        get("/notificacao/contador-nao-lidas", this::unreadCount);
        get("/inbox/listar", this::inboxList);
        get("/inbox/visualizar-mensagens", this::inboxMessages);
        post("/inbox/nova-mensagem", this::newMessage);
        get("/campanha/listar", (q, b) -> nonEmpty(arr(s.campaigns.values(), this::campaignJson), NO_CAMPAIGNS));
        get("/pesquisa/listar", this::surveyList);
        get("/pesquisa/visualizar", this::surveyView);
        post("/pesquisa/responder", this::answerSurvey);
        get("/sorteio/listar", (q, b) -> arr(s.raffles.values(), r -> raffleJson(r, s.user(qLong(q, "userId")).id)));
        get("/sorteio/visualizar", (q, b) -> raffleJson(s.raffle(qLong(q, "sorteioId")), s.user(qLong(q, "userId")).id));
        get("/equipe/listar", (q, b) -> nonEmpty(arr(s.team.values(), this::admJson), NO_TEAM));
        get("/post/feed", this::feed);
        get("/post/like", (q, b) -> like(q, true));
        get("/post/dislike", (q, b) -> like(q, false));
        post("/post/comentar", this::comment);
        post("/post/adicionar", this::addPost);
        get("/post/visualizar", (q, b) -> postJson(s.post(qLong(q, "postId"))));
        get("/evento/obter-meu-filtro", (q, b) -> filterJson(s.user(qLong(q, "userId")).id));
        post("/evento/listar", this::eventList);
        post("/evento/salvar-filtro", this::saveFilter);
        post("/evento/cadastrar", this::newEvent);
        get("/evento/seguir", (q, b) -> follow(q, true));
        get("/evento/nao-seguir", (q, b) -> follow(q, false));
        get("/evento/visualizar", (q, b) -> eventJson(s.event(qLong(q, "eventoId"))));
        post("/local/listar", this::placeList);
        get("/local/visualizar", (q, b) -> placeJson(s.place(qLong(q, "localId"))));
        post("/local/avaliar", this::ratePlace);
        post("/local/cadastrar", this::newPlace);
        route("POST", ADMIN + "/inbox/responder", this::adminReply);
    }

    private void get(String path, Handler h) { route("GET", API + path, h); }
    private void post(String path, Handler h) { route("POST", API + path, h); }
    private void route(String method, String path, Handler h) { routes.computeIfAbsent(path, k -> new HashMap<>()).put(method, h); }

    /** Answers one request: a JsonElement (sent as JSON) or a String (sent as text); throws Fail. */
    Object handle(String method, String path, Map<String, String> query, JsonElement body) {
        Map<String, Handler> byMethod = routes.get(path);
        if (byMethod == null) throw new Fail(404, "Recurso não encontrado: " + path);
        Handler h = byMethod.get(method);
        if (h == null) throw new Fail(405, "Método não permitido: " + method + " " + path);
        return h.handle(query, body);
    }

    // ================================================================ users

    private Object login(Map<String, String> q, JsonElement b) {
        JsonObject r = body(b);
        String email = str(r, "email"), googleId = str(r, "googleId"), facebookId = str(r, "facebookId");
        if (googleId != null || facebookId != null) return userJson(socialLogin(r, email, googleId, facebookId));
        String senha = str(r, "senha");
        if (blank(email) || blank(senha)) throw new Fail(400, "Informe o e-mail e a senha");
        User u = s.userByEmail(email);
        if (u == null) throw new Fail(404, "E-mail não cadastrado");
        if (!senha.equals(u.senha)) throw new Fail(403, "Senha incorreta");
        return userJson(u);
    }

    /** Google / Facebook: the account with that id, else the one with that e-mail (now linked), else a new one. */
    private User socialLogin(JsonObject r, String email, String googleId, String facebookId) {
        User u = null;
        for (User x : s.users.values())
            if ((googleId != null && googleId.equals(x.googleId)) || (facebookId != null && facebookId.equals(x.facebookId))) u = x;
        if (u == null && !blank(email)) u = s.userByEmail(email);
        if (u == null) {
            u = new User();
            u.id = s.newId();
            u.email = blank(email) ? null : email.trim();
            s.users.put(u.id, u);
        }
        if (googleId != null) u.googleId = googleId;
        if (facebookId != null) u.facebookId = facebookId;
        String nome = str(r, "nome");
        if (blank(u.nome)) u.nome = !blank(nome) ? nome : u.email != null ? u.email.split("@")[0] : "Usuário";
        if (u.midia == null) u.midia = media(r.get("midia"));
        return u;
    }

    private Object signUp(Map<String, String> q, JsonElement b) {
        JsonObject r = body(b);
        String email = str(r, "email"), nome = str(r, "nome"), senha = str(r, "senha");
        if (blank(email) || blank(nome) || blank(senha)) throw new Fail(400, "Preencha todos os campos");
        if (senha.length() < 6) throw new Fail(400, "A senha deve ter pelo menos 6 caracteres");
        if (s.userByEmail(email) != null) throw new Fail(409, "E-mail já cadastrado");
        User u = new User();
        u.id = s.newId(); u.email = email.trim(); u.nome = nome.trim(); u.senha = senha; u.midia = media(r.get("midia"));
        s.users.put(u.id, u);
        return userJson(u);
    }

    private Object resetPassword(Map<String, String> q, JsonElement b) {
        String email = str(body(b), "email");
        if (blank(email)) throw new Fail(400, "Informe o e-mail");
        User u = s.userByEmail(email);
        if (u == null) throw new Fail(404, "E-mail não cadastrado");
        return "Enviamos para " + u.email + " as instruções para redefinir a senha";
    }

    /** Stores name and photo (no midia = photo removed); the answer carries equipeAdministrativa. */
    private Object updateUser(Map<String, String> q, JsonElement b) {
        JsonObject r = body(b);
        User u = s.user(num(r, "id"));
        String nome = str(r, "nome");
        if (!blank(nome)) u.nome = nome.trim();
        u.midia = media(r.get("midia"));
        return userJson(u);
    }

    /** A device token belongs to one user: the old one is dropped, the new one moves to this user. */
    private Object updateDevices(Map<String, String> q, JsonElement b) {
        JsonObject r = body(b);
        User u = s.user(num(r, "userId"));
        String oldToken = str(r, "oldToken"), newToken = str(r, "newToken");
        if (oldToken != null) s.users.values().forEach(x -> x.tokens.remove(oldToken));
        if (!blank(newToken)) {
            s.users.values().forEach(x -> x.tokens.remove(newToken));
            u.tokens.add(newToken);
        }
        return obj("userId", u.id, "dispositivos", u.tokens.size());
    }

    // ================================================================ notifications

    /** Newest first, page = page index; the notifications listed count as seen afterwards. */
    private Object notifications(Map<String, String> q, JsonElement b) {
        long uid = s.user(qLong(q, "userId")).id;
        int page = qInt(q, "page", 0), max = qInt(q, "maxResults", 30);
        List<Notice> mine = s.notices.stream().filter(n -> s.visibleTo(n, uid))
                .sorted(Comparator.comparing((Notice n) -> n.dataCriacao).thenComparing(n -> n.id).reversed())
                .collect(Collectors.toList());
        List<Notice> slice = slice(mine, (long) page * max, max);
        if (slice.isEmpty()) throw new Fail(404, NO_NOTIFICATIONS);
        JsonArray out = arr(slice, n -> noticeJson(n, uid));
        slice.forEach(n -> n.vistaPor.add(uid));
        return out;
    }

    private Object unreadCount(Map<String, String> q, JsonElement b) {
        long uid = s.user(qLong(q, "userId")).id;
        long count = s.notices.stream().filter(n -> s.visibleTo(n, uid) && !n.vistaPor.contains(uid)).count();
        if (count == 0) throw new Fail(404, NO_UNREAD);
        return new JsonPrimitive(count);
    }

    // ================================================================ inbox ("fale bem / fale mal")

    private Object inboxList(Map<String, String> q, JsonElement b) {
        long uid = s.user(qLong(q, "userId")).id;
        List<Inbox> mine = s.inboxes.values().stream().filter(i -> i.usuarioId == uid)
                .sorted(Comparator.comparing((Inbox i) -> lastMessage(i).dataCriacao).reversed()).collect(Collectors.toList());
        if (mine.isEmpty()) throw new Fail(404, NO_INBOX);
        return arr(mine, i -> inboxJson(i, false));
    }

    /** The thread with its messages in chronological order; the web side's answers count as seen afterwards. */
    private Object inboxMessages(Map<String, String> q, JsonElement b) {
        Inbox t = s.inbox(qLong(q, "inboxId"));
        JsonObject out = inboxJson(t, true);
        t.mensagens.forEach(m -> { if (m.usuarioId == null) m.visualizada = true; });
        return out;
    }

    /** No inbox = a new thread of the given tipo; otherwise a reply in the user's own thread. */
    private Object newMessage(Map<String, String> q, JsonElement b) {
        JsonObject r = body(b);
        User u = s.user(idIn(r, "usuario"));
        Long inboxId = idIn(r, "inbox");
        Inbox t;
        if (inboxId == null) {
            String tipo = str(r, "tipo");
            if (!"FALE_BEM".equals(tipo) && !"FALE_MAL".equals(tipo)) throw new Fail(400, "Tipo de mensagem inválido");
            t = new Inbox();
            t.id = s.newId(); t.usuarioId = u.id; t.tipo = tipo;
        } else {
            t = s.inbox(inboxId);
            if (t.usuarioId != u.id) throw new Fail(403, "Esta conversa é de outro usuário");
        }
        Message m = message(u.id, str(r, "texto"), media(r.get("midia")));
        s.inboxes.putIfAbsent(t.id, t);
        t.mensagens.add(m);
        return inboxJson(t, true);
    }

    /** Admin (stands in for the web panel): answers a thread as usuarioWeb and notifies its user. */
    private Object adminReply(Map<String, String> q, JsonElement b) {
        JsonObject r = body(b);
        Inbox t = s.inbox(num(r, "inboxId"));
        Message m = message(null, str(r, "texto"), media(r.get("midia")));
        t.mensagens.add(m);
        s.notify(t.usuarioId, t.tipo, "Você recebeu uma resposta: " + (blank(m.texto) ? "(imagem)" : m.texto), n -> n.inboxId = t.id);
        return inboxJson(t, true);
    }

    private Message message(Long userId, String texto, Media midia) {
        if (blank(texto) && midia == null) throw new Fail(400, "Escreva uma mensagem ou escolha uma imagem");
        Message m = new Message();
        m.id = s.newId(); m.usuarioId = userId; m.texto = texto == null ? "" : texto; m.midia = midia; m.dataCriacao = new Date();
        return m;
    }

    private static Message lastMessage(Inbox i) {
        if (!i.mensagens.isEmpty()) return i.mensagens.get(i.mensagens.size() - 1);
        Message none = new Message();
        none.dataCriacao = new Date(0);
        return none;
    }

    // ================================================================ surveys and raffles

    private Object surveyList(Map<String, String> q, JsonElement b) {
        long uid = s.user(qLong(q, "userId")).id;
        return obj("pesquisas", arr(s.surveys.values(), sv -> surveyJson(sv, uid)),
                "sorteios", arr(s.raffles.values(), r -> raffleJson(r, uid)));
    }

    private Object surveyView(Map<String, String> q, JsonElement b) {
        Survey sv = s.survey(qLong(q, "pesquisaId"));
        long uid = s.user(qLong(q, "userId")).id;
        if (expired(sv)) throw new Fail(410, EXPIRED_SURVEY);
        return surveyJson(sv, uid);
    }

    /** Stores the answers; with a raffle, hands out a fresh coupon number (SorteioNumero). */
    private Object answerSurvey(Map<String, String> q, JsonElement b) {
        JsonObject r = body(b);
        Survey sv = s.survey(idIn(r, "pesquisa"));
        User u = s.user(idIn(r, "usuario"));
        if (expired(sv)) throw new Fail(410, EXPIRED_SURVEY);
        if (sv.respostas.containsKey(u.id)) throw new Fail(409, "Você já respondeu esta pesquisa.");
        Map<Long, Object> answers = new LinkedHashMap<>();
        collectAnswers(sv, r, "respostasQuestaoAlternativa", "ALTERNATIVA", answers);
        collectAnswers(sv, r, "respostasQuestaoEstrela", "ESTRELAS", answers);
        collectAnswers(sv, r, "respostasQuestaoDissertativa", "DISSERTATIVA", answers);
        for (Question qn : sv.questoes)
            if (qn.obrigatoria && !answers.containsKey(qn.id)) throw new Fail(400, "Responda todas as perguntas obrigatórias");
        sv.respostas.put(u.id, answers);
        if (sv.sorteioId == null) return NO_RAFFLE;
        Raffle raffle = s.raffle(sv.sorteioId);
        Coupon c = s.newCoupon(raffle.id, u.id);
        return obj("id", c.id, "numero", c.numero, "sorteio", raffleJson(raffle, u.id), "dataCriacao", date(c.dataCriacao));
    }

    private void collectAnswers(Survey sv, JsonObject r, String key, String tipo, Map<Long, Object> into) {
        if (r.get(key) == null || !r.get(key).isJsonArray()) return;
        for (JsonElement e : r.getAsJsonArray(key)) {
            JsonObject a = e.getAsJsonObject();
            Long qid = idIn(a, "questao");
            Question qn = sv.questoes.stream().filter(x -> qid != null && x.id == qid && tipo.equals(x.tipo)).findFirst()
                    .orElseThrow(() -> new Fail(400, "Questão " + qid + " não é do tipo " + tipo + " nesta pesquisa"));
            JsonElement v = a.get("resposta");
            if (v == null || v.isJsonNull()) continue;
            if (tipo.equals("DISSERTATIVA")) {
                if (!v.getAsString().isBlank()) into.put(qn.id, v.getAsString());
            } else {
                int n = v.getAsInt();
                boolean ok = tipo.equals("ESTRELAS") ? n >= 1 && n <= 5
                        : qn.alternativas != null && qn.alternativas.stream().anyMatch(x -> x.ordem == n);
                if (!ok) throw new Fail(400, "Resposta inválida para a questão " + qn.id);
                into.put(qn.id, n);
            }
        }
    }

    private static boolean expired(Survey sv) { return sv.dataFim != null && sv.dataFim.before(new Date()); }

    // ================================================================ feed

    /** page = offset of the first post, newest first. */
    private Object feed(Map<String, String> q, JsonElement b) {
        Adm team = s.adm(qLong(q, "equipeId"));
        List<Post> list = s.posts.values().stream().filter(p -> p.equipeId == team.id)
                .sorted(Comparator.comparing((Post p) -> p.dataCriacao).thenComparing(p -> p.id).reversed())
                .collect(Collectors.toList());
        List<Post> slice = slice(list, qInt(q, "page", 0), qInt(q, "maxResults", 30));
        if (slice.isEmpty()) throw new Fail(404, NO_POSTS);
        return arr(slice, this::postJson);
    }

    private Object like(Map<String, String> q, boolean like) {
        Post p = s.post(qLong(q, "postId"));
        User u = s.user(qLong(q, "userId"));
        boolean had = p.likes.removeIf(l -> l.usuarioId == u.id);
        if (like) {
            Like l = new Like();
            l.id = s.newId(); l.usuarioId = u.id;
            p.likes.add(0, l);
            if (!had && u.id != p.usuarioId)
                s.notify(p.usuarioId, "LIKE", u.nome + " curtiu sua publicação", n -> n.postId = p.id);
        }
        return postJson(p);
    }

    private Object comment(Map<String, String> q, JsonElement b) {
        JsonObject r = body(b);
        Post p = s.post(idIn(r, "post"));
        User u = s.user(idIn(r, "usuario"));
        String texto = str(r, "texto");
        if (blank(texto) && str(r, "textoBase64") != null)
            texto = new String(Base64.getMimeDecoder().decode(str(r, "textoBase64")), StandardCharsets.UTF_8);
        if (blank(texto)) throw new Fail(400, "Escreva um comentário");
        Comment c = new Comment();
        c.id = s.newId(); c.usuarioId = u.id; c.texto = texto; c.dataCriacao = new Date();
        p.comentarios.add(c);
        if (u.id != p.usuarioId)
            s.notify(p.usuarioId, "COMENTARIO", u.nome + " comentou: " + texto, n -> n.postId = p.id);
        return commentJson(c);
    }

    /** Only the team member's own account posts on its feed; every other user is notified (NOVO_POST). */
    private Object addPost(Map<String, String> q, JsonElement b) {
        JsonObject r = body(b);
        User u = s.user(idIn(r, "usuario"));
        Adm team = s.adm(idIn(r, "equipe"));
        if (team.usuarioId != u.id) throw new Fail(403, "Somente " + team.nome + " pode publicar neste perfil");
        Post p = new Post();
        p.texto = str(r, "texto");
        p.midias = medias(r.get("midias"));
        if (blank(p.texto) && p.midias.isEmpty()) throw new Fail(400, "Escreva um texto ou escolha uma foto");
        p.id = s.newId(); p.equipeId = team.id; p.usuarioId = u.id; p.dataCriacao = new Date();
        s.posts.put(p.id, p);
        String what = blank(p.texto) ? "uma foto" : p.texto;
        for (User other : s.users.values())
            if (other.id != u.id) s.notify(other.id, "NOVO_POST", team.nome + " publicou: " + what, n -> n.postId = p.id);
        return postJson(p);
    }

    // ================================================================ events

    /** Events having a checked type and a checked region; a list with nothing checked does not restrict. */
    private Object eventList(Map<String, String> q, JsonElement b) {
        JsonObject r = body(b);
        Set<Integer> types = checkedIds(r.get("tipos")), regions = checkedIds(r.get("regioes"));
        List<Event> list = s.events.values().stream()
                .filter(e -> (types.isEmpty() || e.tipos.stream().anyMatch(types::contains))
                        && (regions.isEmpty() || e.regioes.stream().anyMatch(regions::contains)))
                .sorted(Comparator.comparing((Event e) -> e.dataInicio, Comparator.nullsLast(Comparator.naturalOrder())))
                .collect(Collectors.toList());
        if (list.isEmpty()) throw new Fail(404, NO_EVENTS);
        return arr(list, this::eventJson);
    }

    private Object saveFilter(Map<String, String> q, JsonElement b) {
        JsonObject r = body(b);
        long uid = s.user(num(r, "userId")).id;
        EventFilter f = s.filterOf(uid);
        if (r.has("isPushAtivado") && !r.get("isPushAtivado").isJsonNull()) f.push = r.get("isPushAtivado").getAsBoolean();
        if (r.get("tipos") != null && r.get("tipos").isJsonArray()) f.tipos = checkedIds(r.get("tipos"));
        if (r.get("regioes") != null && r.get("regioes").isJsonArray()) f.regioes = checkedIds(r.get("regioes"));
        return filterJson(uid);
    }

    /** Stores the event and notifies every user whose filter has push on (NOVO_EVENTO). */
    private Object newEvent(Map<String, String> q, JsonElement b) {
        JsonObject r = body(b);
        Event e = new Event();
        e.nome = str(r, "nome");
        Long inicio = num(r, "dataInicio"), fim = num(r, "dataFim");
        if (blank(e.nome) || inicio == null) throw new Fail(400, "Preencha o nome e as datas do evento");
        e.id = s.newId();
        e.descricao = str(r, "descricao"); e.local = str(r, "local"); e.endereco = str(r, "endereco");
        e.descricaoHorarios = str(r, "descricaoHorarios");
        e.valor = r.has("valor") && !r.get("valor").isJsonNull() ? r.get("valor").getAsDouble() : null;
        e.dataInicio = new Date(inicio);
        e.dataFim = new Date(fim != null ? fim : inicio);
        e.midias = medias(r.get("midias"));
        e.tipos = knownIds(r.get("tipos"), s.eventTypes);
        e.regioes = knownIds(r.get("regioes"), s.regions);
        s.events.put(e.id, e);
        for (User u : s.users.values())
            if (s.filters.getOrDefault(u.id, new EventFilter()).push)
                s.notify(u.id, "NOVO_EVENTO", "Novo evento: " + e.nome, n -> n.eventoId = e.id);
        return eventJson(e);
    }

    private Object follow(Map<String, String> q, boolean follow) {
        Event e = s.event(qLong(q, "eventoId"));
        User u = s.user(qLong(q, "userId"));
        if (follow) e.seguidores.add(u.id); else e.seguidores.remove(u.id);
        return eventJson(e);
    }

    // ================================================================ places

    /** Body: [{"id":n}, ...] (place type ids 1..5). */
    private Object placeList(Map<String, String> q, JsonElement b) {
        Set<Integer> types = new HashSet<>();
        for (JsonElement e : b != null && b.isJsonArray() ? b.getAsJsonArray() : single(b)) {
            Long id = e.isJsonObject() ? num(e.getAsJsonObject(), "id") : e.getAsLong();
            if (id != null) types.add(id.intValue());
        }
        List<Place> list = s.places.values().stream().filter(p -> p.tipos.stream().anyMatch(types::contains))
                .sorted(Comparator.comparing((Place p) -> p.nome)).collect(Collectors.toList());
        if (list.isEmpty()) throw new Fail(404, NO_PLACES);
        return arr(list, this::placeJson);
    }

    /** One rating per user per place. */
    private Object ratePlace(Map<String, String> q, JsonElement b) {
        JsonObject r = body(b);
        Place p = s.place(idIn(r, "local"));
        User u = s.user(idIn(r, "usuario"));
        Long nota = num(r, "nota");
        if (nota == null || nota < 1 || nota > 5) throw new Fail(400, "Escolha de 1 a 5 estrelas");
        if (p.avaliacoes.stream().anyMatch(x -> x.usuarioId == u.id)) throw new Fail(409, "Você já avaliou este local.");
        Rating rating = new Rating();
        rating.usuarioId = u.id; rating.nota = nota.intValue(); rating.comentario = str(r, "comentario"); rating.dataCriacao = new Date();
        p.avaliacoes.add(rating);
        JsonObject out = ratingJson(rating);
        out.add("local", obj("id", p.id));
        return out;
    }

    private Object newPlace(Map<String, String> q, JsonElement b) {
        JsonObject r = body(b);
        Place p = new Place();
        p.nome = str(r, "nome");
        p.tipos = knownIds(r.get("tipos"), s.placeTypes);
        if (blank(p.nome) || p.tipos.isEmpty()) throw new Fail(400, "Preencha o nome e o tipo do local");
        p.id = s.newId();
        p.descricao = str(r, "descricao"); p.contato = str(r, "contato"); p.descricaoHorarios = str(r, "descricaoHorarios");
        p.especialidade = str(r, "especialidade"); p.endereco = str(r, "endereco");
        Long valor = num(r, "valor");
        p.valor = valor == null ? 1 : valor.intValue();
        p.midias = medias(r.get("midias"));
        s.places.put(p.id, p);
        return placeJson(p);
    }

    // ================================================================ JSON views (keys = the app's beans)

    static JsonObject date(Date d) {
        if (d == null) return null;
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return obj("year", c.get(Calendar.YEAR), "month", c.get(Calendar.MONTH), "dayOfMonth", c.get(Calendar.DAY_OF_MONTH),
                "hourOfDay", c.get(Calendar.HOUR_OF_DAY), "minute", c.get(Calendar.MINUTE), "second", c.get(Calendar.SECOND));
    }

    /** MediaBean. */
    private static JsonObject mediaJson(Media m) {
        return m == null ? null : obj("url", m.url, "principal", Boolean.TRUE.equals(m.principal), "altura", m.altura, "largura", m.largura);
    }

    /** MediaBeanRequest (a Post's midias). */
    private static JsonObject postMediaJson(Media m) {
        return obj("tipo", m.tipo != null ? m.tipo : "POST", "tipoArquivo", m.tipoArquivo != null ? m.tipoArquivo : "FOTO",
                "principal", Boolean.TRUE.equals(m.principal), "url", m.url, "altura", m.altura, "largura", m.largura);
    }

    private JsonObject userShallow(User u) {
        return obj("id", u.id, "nome", u.nome, "email", u.email, "midia", mediaJson(u.midia));
    }

    /** User, with its admin-team entry when it is a team member's account. */
    private JsonObject userJson(User u) {
        JsonObject o = userShallow(u);
        Adm a = s.teamOf(u.id);
        if (a != null) o.add("equipeAdministrativa", admJson(a));
        return o;
    }

    private JsonObject admJson(Adm a) {
        User u = s.users.get(a.usuarioId);
        return obj("id", a.id, "nome", a.nome, "cargo", a.cargo, "partido", a.partido, "status", a.status,
                "historico", a.historico, "projetosAndamento", a.projetosAndamento, "projetosAprovados", a.projetosAprovados,
                "midia", mediaJson(a.midia), "usuario", u == null ? null : userShallow(u));
    }

    private JsonObject campaignJson(Campaign c) {
        return obj("id", c.id, "nome", c.nome, "descricao", c.descricao, "midia", mediaJson(c.midia));
    }

    private JsonObject noticeJson(Notice n, long uid) {
        return obj("id", n.id, "texto", n.texto, "acao", n.acao, "dataCriacao", date(n.dataCriacao),
                "visualizada", n.vistaPor.contains(uid), "inboxId", n.inboxId, "pesquisaId", n.pesquisaId,
                "sorteioId", n.sorteioId, "eventoId", n.eventoId, "postId", n.postId, "campanhaId", n.campanhaId);
    }

    private JsonObject inboxJson(Inbox i, boolean withMessages) {
        Message last = lastMessage(i);
        return obj("id", i.id, "tipo", i.tipo,
                "ultimaMensagem", blank(last.texto) && last.midia != null ? "(imagem)" : last.texto,
                "ultimoTimestamp", date(last.dataCriacao),
                "visualizada", i.mensagens.stream().noneMatch(m -> m.usuarioId == null && !m.visualizada),
                "mensagens", withMessages ? arr(i.mensagens, this::messageJson) : null);
    }

    private JsonObject messageJson(Message m) {
        User u = m.usuarioId == null ? null : s.users.get(m.usuarioId);
        return obj("id", m.id, "texto", m.texto, "dataCriacao", date(m.dataCriacao), "visualizada", m.visualizada,
                "isMensagemDoUsuarioMobile", m.usuarioId != null, "midia", mediaJson(m.midia),
                "usuario", u == null ? null : userShallow(u),
                "usuarioWeb", m.usuarioId == null ? obj("id", s.webUser.id, "nome", s.webUser.nome) : null);
    }

    private JsonObject surveyJson(Survey sv, long uid) {
        return obj("id", sv.id, "nome", sv.nome, "respondida", sv.respostas.containsKey(uid), "finalizada", expired(sv),
                "questoes", arr(sv.questoes, qn -> obj("id", qn.id, "pergunta", qn.pergunta, "tipo", qn.tipo,
                        "obrigatoria", qn.obrigatoria,
                        "alternativas", qn.alternativas == null ? null : arr(qn.alternativas.stream()
                                .sorted(Comparator.comparingInt(a -> a.ordem)).collect(Collectors.toList()),
                                a -> obj("id", a.id, "alternativa", a.alternativa, "ordem", a.ordem)))));
    }

    /** Sorteio with the user's coupon numbers, and the winner's name once drawn. */
    private JsonObject raffleJson(Raffle r, long uid) {
        String winner = null;
        if (r.numeroSorteado != null && r.data != null && r.data.before(new Date()))
            for (Coupon c : s.coupons)
                if (c.sorteioId == r.id && c.numero == r.numeroSorteado && s.users.containsKey(c.usuarioId))
                    winner = s.users.get(c.usuarioId).nome;
        return obj("id", r.id, "nome", r.nome, "data", date(r.data), "midia", mediaJson(r.midia),
                "urlFoto", r.midia == null ? null : r.midia.url, "numerosCupons", s.couponNumbers(r.id, uid),
                "nomeUsuarioSorteado", winner);
    }

    private JsonObject postJson(Post p) {
        return obj("id", p.id, "texto", p.texto, "dataCriacao", date(p.dataCriacao),
                "usuario", userJson(s.user(p.usuarioId)), "equipe", admJson(s.adm(p.equipeId)),
                "midias", p.midias.isEmpty() ? null : arr(p.midias, Api::postMediaJson),
                "comentarios", arr(p.comentarios, this::commentJson),
                "likes", arr(p.likes, l -> obj("id", l.id, "usuario", userJson(s.user(l.usuarioId)))));
    }

    private JsonObject commentJson(Comment c) {
        return obj("id", c.id, "texto", c.texto, "dataCriacao", date(c.dataCriacao), "usuario", userJson(s.user(c.usuarioId)));
    }

    private JsonObject filterJson(long uid) {
        EventFilter f = s.filters.getOrDefault(uid, new EventFilter());
        return obj("isPushAtivado", f.push, "userId", uid,
                "tipos", arr(s.eventTypes, t -> tagJson(t, f.tipos == null || f.tipos.contains(t.id))),
                "regioes", arr(s.regions, t -> tagJson(t, f.regioes == null || f.regioes.contains(t.id))));
    }

    private static JsonObject tagJson(Tag t, Boolean checked) {
        return obj("id", t.id, "descricao", t.descricao, "isChecked", checked);
    }

    private static JsonArray tagsJson(List<Integer> ids, List<Tag> all) {
        return arr(all.stream().filter(t -> ids.contains(t.id)).collect(Collectors.toList()), t -> tagJson(t, null));
    }

    private JsonObject eventJson(Event e) {
        return obj("id", e.id, "nome", e.nome, "descricao", e.descricao, "descricaoHorarios", e.descricaoHorarios,
                "local", e.local, "endereco", e.endereco, "valor", e.valor,
                "dataInicio", date(e.dataInicio), "dataFim", date(e.dataFim),
                "midias", arr(e.midias, Api::mediaJson), "tipos", tagsJson(e.tipos, s.eventTypes),
                "regioes", tagsJson(e.regioes, s.regions),
                "usuariosSeguindo", arr(e.seguidores.stream().map(s.users::get).filter(Objects::nonNull)
                        .collect(Collectors.toList()), this::userShallow));
    }

    private JsonObject placeJson(Place p) {
        return obj("id", p.id, "nome", p.nome, "descricao", p.descricao, "contato", p.contato,
                "descricaoHorarios", p.descricaoHorarios, "especialidade", p.especialidade, "endereco", p.endereco,
                "valor", p.valor, "tipos", tagsJson(p.tipos, s.placeTypes), "midias", arr(p.midias, Api::mediaJson),
                "avaliacoes", arr(p.avaliacoes, this::ratingJson));
    }

    private JsonObject ratingJson(Rating r) {
        User u = s.users.get(r.usuarioId);
        return obj("comentario", r.comentario, "nota", r.nota, "dataCriacao", date(r.dataCriacao),
                "usuario", u == null ? null : userJson(u));
    }

    // ================================================================ small helpers

    /** {k1, v1, k2, v2, ...}; null values are left out, as the app's Gson does. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static <T> JsonArray arr(Collection<T> items, Function<T, JsonElement> view) {
        JsonArray a = new JsonArray();
        items.forEach(x -> a.add(view.apply(x)));
        return a;
    }

    private static JsonArray nonEmpty(JsonArray a, String failure) {
        if (a.size() == 0) throw new Fail(404, failure);
        return a;
    }

    private static <T> List<T> slice(List<T> list, long from, int max) {
        if (from < 0 || max <= 0 || from >= list.size()) return List.of();
        return list.subList((int) from, (int) Math.min(list.size(), from + max));
    }

    private static JsonArray single(JsonElement b) {
        JsonArray a = new JsonArray();
        if (b != null && !b.isJsonNull()) a.add(b);
        return a;
    }

    private static JsonObject body(JsonElement b) {
        if (b == null || !b.isJsonObject()) throw new Fail(400, "Requisição inválida: esperado um objeto JSON");
        return b.getAsJsonObject();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Long num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsLong();
    }

    /** The id of a nested {"id": n} (or a bare number) under k. */
    private static Long idIn(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonObject() ? num(e.getAsJsonObject(), "id") : e.getAsLong();
    }

    private static long qLong(Map<String, String> q, String k) {
        try {
            return Long.parseLong(Objects.requireNonNull(q.get(k)).trim());
        } catch (RuntimeException e) {
            throw new Fail(400, "Parâmetro inválido ou ausente: " + k);
        }
    }

    private static int qInt(Map<String, String> q, String k, int dflt) {
        return q.get(k) == null ? dflt : (int) qLong(q, k);
    }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    /** A MediaBean or MediaBeanRequest from a request. */
    private static Media media(JsonElement e) {
        if (e == null || !e.isJsonObject()) return null;
        JsonObject o = e.getAsJsonObject();
        if (blank(str(o, "url"))) return null;
        Media m = new Media();
        m.url = str(o, "url"); m.tipo = str(o, "tipo"); m.tipoArquivo = str(o, "tipoArquivo");
        m.principal = o.has("principal") && !o.get("principal").isJsonNull() && o.get("principal").getAsBoolean();
        Long h = num(o, "altura"), w = num(o, "largura");
        m.altura = h == null ? null : h.intValue();
        m.largura = w == null ? null : w.intValue();
        return m;
    }

    private static List<Media> medias(JsonElement e) {
        List<Media> list = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) Optional.ofNullable(media(x)).ifPresent(list::add);
        return list;
    }

    /** Ids of the Filter objects ({id, descricao, isChecked}) marked checked. */
    private static Set<Integer> checkedIds(JsonElement e) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (e != null && e.isJsonArray())
            for (JsonElement x : e.getAsJsonArray()) {
                JsonObject f = x.getAsJsonObject();
                if (num(f, "id") != null && f.has("isChecked") && !f.get("isChecked").isJsonNull() && f.get("isChecked").getAsBoolean())
                    ids.add(num(f, "id").intValue());
            }
        return ids;
    }

    /** Ids of the Filter objects sent that exist in the given list. */
    private static List<Integer> knownIds(JsonElement e, List<Tag> all) {
        List<Integer> ids = new ArrayList<>();
        if (e != null && e.isJsonArray())
            for (JsonElement x : e.getAsJsonArray()) {
                Long id = x.isJsonObject() ? num(x.getAsJsonObject(), "id") : x.getAsLong();
                if (id != null && all.stream().anyMatch(t -> t.id == id) && !ids.contains(id.intValue())) ids.add(id.intValue());
            }
        return ids;
    }
}
