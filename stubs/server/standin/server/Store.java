// Stand-in for the app's REST backend: the in-memory state of the stand-in server (users, admin team,
// posts, events, places, surveys, raffles, inbox threads, notifications...), loaded from the one seed
// file (stubs/server/seed.json) and changed only by the requests the server receives.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

    // ---- entities; field names are the seed file's keys ----
    static final class Media { String url, tipo, tipoArquivo; Boolean principal; Integer altura, largura; }
    static final class User {
        long id; String nome, email, senha, googleId, facebookId; Media midia;
        Set<String> tokens = new LinkedHashSet<>();
    }
    static final class WebUser { long id; String nome; }
    static final class Adm {
        long id, usuarioId; String nome, cargo, partido, historico, projetosAndamento, projetosAprovados, status; Media midia;
    }
    static final class Campaign { long id; String nome, descricao; Media midia; }
    static final class Alternative { long id; String alternativa; int ordem; }
    static final class Question { long id; String pergunta, tipo; boolean obrigatoria; List<Alternative> alternativas; }
    static final class Survey {
        long id; String nome; Date dataFim; Long sorteioId; List<Question> questoes = new ArrayList<>();
        Map<Long, Object> respostas = new HashMap<>();          // user id -> the answers received
    }
    static final class Raffle { long id; String nome; Date data; Media midia; Integer numeroSorteado; }
    static final class Coupon { long id, sorteioId, usuarioId; int numero; Date dataCriacao; }
    static final class Tag { int id; String descricao; }
    static final class Event {
        long id; String nome, descricao, local, endereco, descricaoHorarios; Double valor; Date dataInicio, dataFim;
        List<Media> midias = new ArrayList<>(); List<Integer> tipos = new ArrayList<>(), regioes = new ArrayList<>();
        Set<Long> seguidores = new LinkedHashSet<>();
    }
    static final class Rating { long usuarioId; int nota; String comentario; Date dataCriacao; }
    static final class Place {
        long id; String nome, descricao, contato, descricaoHorarios, especialidade, endereco; Integer valor;
        List<Integer> tipos = new ArrayList<>(); List<Media> midias = new ArrayList<>(); List<Rating> avaliacoes = new ArrayList<>();
    }
    static final class Like { long id, usuarioId; }
    static final class Comment { long id, usuarioId; String texto; Date dataCriacao; }
    static final class Post {
        long id, equipeId; Long usuarioId; String texto; Date dataCriacao;   // usuarioId null: the team's own user
        List<Media> midias = new ArrayList<>(); List<Comment> comentarios = new ArrayList<>(); List<Like> likes = new ArrayList<>();
    }
    /** usuarioId null: addressed to every user; vistaPor holds who has seen it. */
    static final class Notice {
        long id; Long usuarioId, inboxId, pesquisaId, sorteioId, eventoId, postId, campanhaId; String acao, texto; Date dataCriacao;
        Set<Long> vistaPor = new HashSet<>();
    }
    /** usuarioId null: written on the web side (usuarioWeb). */
    static final class Message { long id; Long usuarioId; String texto; Media midia; Date dataCriacao; boolean visualizada; }
    static final class Inbox { long id, usuarioId; String tipo; List<Message> mensagens = new ArrayList<>(); }
    /** A user's event filter; a null set means every type / region checked. */
    static final class EventFilter { boolean push = true; Set<Integer> tipos, regioes; }

    /** The seed file as a whole. */
    static final class Seed {
        WebUser usuarioWeb;
        List<User> usuarios = List.of(); List<Adm> equipe = List.of(); List<Campaign> campanhas = List.of();
        List<Raffle> sorteios = List.of(); List<Coupon> cupons = List.of(); List<Survey> pesquisas = List.of();
        List<Tag> tiposEvento = List.of(), regioes = List.of(), tiposLocal = List.of();
        List<Event> eventos = List.of(); List<Place> locais = List.of(); List<Post> posts = List.of();
        List<Notice> notificacoes = List.of(); List<Inbox> inbox = List.of();
    }

    // ---- state ----
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Adm> team = new LinkedHashMap<>();
    final Map<Long, Campaign> campaigns = new LinkedHashMap<>();
    final Map<Long, Raffle> raffles = new LinkedHashMap<>();
    final List<Coupon> coupons = new ArrayList<>();
    final Map<Long, Survey> surveys = new LinkedHashMap<>();
    final List<Tag> eventTypes, regions, placeTypes;
    final Map<Long, Event> events = new LinkedHashMap<>();
    final Map<Long, Place> places = new LinkedHashMap<>();
    final Map<Long, Post> posts = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<Long, Inbox> inboxes = new LinkedHashMap<>();
    final Map<Long, EventFilter> filters = new HashMap<>();
    final WebUser webUser;
    private long nextId = 1;

    static Store load(Path seedFile, String s3Url) {
        try {
            String text = Files.readString(seedFile, StandardCharsets.UTF_8).replace("{s3}", s3Url);
            return new Store(seedGson().fromJson(text, Seed.class));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the seed file " + seedFile.toAbsolutePath()
                    + " (set -Dstandin.seed=<path>)", e);
        }
    }

    private Store(Seed s) {
        webUser = s.usuarioWeb != null ? s.usuarioWeb : new WebUser();
        if (webUser.nome == null) webUser.nome = "Prefeitura";
        s.usuarios.forEach(u -> users.put(u.id, u));
        s.equipe.forEach(a -> team.put(a.id, a));
        s.campanhas.forEach(c -> campaigns.put(c.id, c));
        s.sorteios.forEach(r -> raffles.put(r.id, r));
        coupons.addAll(s.cupons);
        s.pesquisas.forEach(q -> surveys.put(q.id, q));
        eventTypes = new ArrayList<>(s.tiposEvento);
        regions = new ArrayList<>(s.regioes);
        placeTypes = new ArrayList<>(s.tiposLocal);
        s.eventos.forEach(e -> events.put(e.id, e));
        s.locais.forEach(p -> places.put(p.id, p));
        s.posts.forEach(p -> posts.put(p.id, p));
        posts.values().forEach(p -> { if (p.usuarioId == null) p.usuarioId = adm(p.equipeId).usuarioId; });
        notices.addAll(s.notificacoes);
        s.inbox.forEach(i -> inboxes.put(i.id, i));
        // new ids start above every id in the seed
        long max = 0;
        for (Collection<?> c : List.of(users.keySet(), team.keySet(), campaigns.keySet(), raffles.keySet(), surveys.keySet(),
                events.keySet(), places.keySet(), posts.keySet(), inboxes.keySet()))
            for (Object id : c) max = Math.max(max, (Long) id);
        for (Coupon c : coupons) max = Math.max(max, c.id);
        for (Notice n : notices) max = Math.max(max, n.id);
        for (Post p : posts.values()) {
            for (Like l : p.likes) max = Math.max(max, l.id);
            for (Comment c : p.comentarios) max = Math.max(max, c.id);
        }
        for (Inbox i : inboxes.values()) for (Message m : i.mensagens) max = Math.max(max, m.id);
        nextId = max + 1;
    }

    long newId() { return nextId++; }

    // ---- look-ups; a missing entity is a 404 with a Portuguese text ----
    User user(Long id) { return found(id == null ? null : users.get(id), "Usuário não encontrado"); }
    Survey survey(Long id) { return found(id == null ? null : surveys.get(id), "Pesquisa não encontrada"); }
    Raffle raffle(Long id) { return found(id == null ? null : raffles.get(id), "Sorteio não encontrado"); }
    Event event(Long id) { return found(id == null ? null : events.get(id), "Evento não encontrado"); }
    Place place(Long id) { return found(id == null ? null : places.get(id), "Local não encontrado"); }
    Post post(Long id) { return found(id == null ? null : posts.get(id), "Post não encontrado"); }
    Inbox inbox(Long id) { return found(id == null ? null : inboxes.get(id), "Inbox não encontrado"); }
    Adm adm(Long id) { return found(id == null ? null : team.get(id), "Membro da equipe não encontrado"); }

    private static <T> T found(T t, String text) {
        if (t == null) throw new Api.Fail(404, text);
        return t;
    }

    User userByEmail(String email) {
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /** The admin-team entry whose account is this user, or null. */
    Adm teamOf(long userId) {
        for (Adm a : team.values()) if (a.usuarioId == userId) return a;
        return null;
    }

    EventFilter filterOf(long userId) { return filters.computeIfAbsent(userId, k -> new EventFilter()); }

    List<Integer> couponNumbers(long raffleId, long userId) {
        List<Integer> numbers = new ArrayList<>();
        for (Coupon c : coupons) if (c.sorteioId == raffleId && c.usuarioId == userId) numbers.add(c.numero);
        return numbers;
    }

    Coupon newCoupon(long raffleId, long userId) {
        int next = 1001;
        for (Coupon c : coupons) if (c.sorteioId == raffleId) next = Math.max(next, c.numero + 1);
        Coupon c = new Coupon();
        c.id = newId(); c.sorteioId = raffleId; c.usuarioId = userId; c.numero = next; c.dataCriacao = new Date();
        coupons.add(c);
        return c;
    }

    /** Adds one notification for the given user (null = everybody); fill sets its link ids. */
    Notice notify(Long userId, String acao, String texto, Consumer<Notice> fill) {
        Notice n = new Notice();
        n.id = newId(); n.usuarioId = userId; n.acao = acao; n.texto = texto; n.dataCriacao = new Date();
        fill.accept(n);
        notices.add(n);
        return n;
    }

    boolean visibleTo(Notice n, long userId) { return n.usuarioId == null || n.usuarioId == userId; }

    // ---- seed dates: "yyyy-MM-dd HH:mm", or relative to now: "+3d", "-2h", "+10d 19:30" ----
    private static final Pattern RELATIVE = Pattern.compile("([+-]\\d+)([dhm])(?:\\s+(\\d{1,2}:\\d{2}))?");

    static Date parseDate(String s) {
        Matcher m = RELATIVE.matcher(s.trim());
        LocalDateTime t;
        if (m.matches()) {
            long n = Long.parseLong(m.group(1));
            t = LocalDateTime.now().plus(n, m.group(2).equals("d") ? ChronoUnit.DAYS
                    : m.group(2).equals("h") ? ChronoUnit.HOURS : ChronoUnit.MINUTES).withSecond(0).withNano(0);
            if (m.group(3) != null) t = t.with(LocalTime.parse(m.group(3).length() == 4 ? "0" + m.group(3) : m.group(3)));
        } else {
            t = LocalDateTime.parse(s.trim(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        }
        return Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
    }

    private static Gson seedGson() {
        return new GsonBuilder().registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, ctx) -> {
            if (json.getAsJsonPrimitive().isNumber()) return new Date(json.getAsLong());
            try {
                return parseDate(json.getAsString());
            } catch (RuntimeException e) {
                throw new JsonParseException("Bad seed date '" + json.getAsString() + "'", e);
            }
        }).create();
    }
}
