/*
 * Robolectric tests that log in as a citizen and check the home screen's campaign carousel, the
 * adm_team list, one member's feed and that member's details page. They rely on the server's
 * seeded names, parties and posts. teamRows and openFeed navigate by clicking and then polling
 * with waitUntil until RecyclerView children are laid out, because the lists fill asynchronously.
 * openFeed calls teamRows first, so the team list is on screen before it clicks a row.
 */
package br.com.nortarex.vivajacutinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.nortarex.vivajacutinga.activity.HomeActivity;
import br.com.nortarex.vivajacutinga.adapter.FeedAdapter;
import br.com.nortarex.vivajacutinga.adapter.viewHolder.FeedViewHolder;
import br.com.nortarex.vivajacutinga.fragment.AdFragment;
import br.com.nortarex.vivajacutinga.fragment.AdmActivitiesFragment;
import br.com.nortarex.vivajacutinga.fragment.AdmTeamDetailsFragment;
import br.com.nortarex.vivajacutinga.fragment.AdmTeamFragment;
import br.com.nortarex.vivajacutinga.fragment.HomeFragment;
import br.com.nortarex.vivajacutinga.model.bean.Post;
import br.com.nortarex.vivajacutinga.util.NavigationFlow;

/** Campaigns, admin team, member details and the team feed (J12–J15). */
@RunWith(RobolectricTestRunner.class)
public class TeamFeedTest extends AppTestSupport {

    /**
     * Throws NullPointerException if the id is not in root's tree, and ClassCastException if that
     * view is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The adm_team tab, as shown: each row's header text, or "name/party". */
    static List<String> teamRows(HomeActivity home) {
        home.findViewById(R.id.adm_team).performClick();
        // The AdmTeamFragment's root view is the RecyclerView itself.
        RecyclerView list = (RecyclerView) waitForFragment(home, AdmTeamFragment.class).getView();
        // Both conditions are needed: an adapter can be set before any row is laid out, and only
        // laid-out children are read below.
        waitUntil("the team", () -> list.getAdapter() != null && list.getChildCount() > 0);
        List<String> rows = new ArrayList<>();
        // Only rows currently laid out are collected, so rows scrolled off screen would be missing
        // from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.row_parent_header);
            // A header row has row_parent_header and a member row does not, so a null header marks
            // a member row, read as e.g. "Ana Lima/PVJ".
            rows.add(header != null ? header.getText().toString()
                    : text(row, R.id.row_child_title) + "/" + text(row, R.id.row_child_party));
        }
        return rows;
    }

    /** Opens the feed of the team member shown on the given row of the adm_team tab. */
    static AdmActivitiesFragment openFeed(HomeActivity home, int row) {
        // Called for its clicking and waiting; its result is discarded.
        teamRows(home);
        ((RecyclerView) shown(home).getView()).getChildAt(row).performClick();
        AdmActivitiesFragment feed = waitForFragment(home, AdmActivitiesFragment.class);
        RecyclerView posts = feed.getView().findViewById(R.id.adm_feed_list);
        // Waits for at least one post row, so a member with no posts would make this wait fail.
        waitUntil("the feed", () -> posts.getChildCount() > 0);
        return feed;
    }

    @Test
    public void campaignCarouselShowsOnePagePerCampaign() {
        HomeActivity home = login("maria@exemplo.com", "senha123");
        HomeFragment fragment = waitForFragment(home, HomeFragment.class);
        ViewPager pager = fragment.getView().findViewById(R.id.viewpager);
        waitUntil("the campaigns", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
        TabLayout tabs = fragment.getView().findViewById(R.id.sliding_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Vacinação contra a gripe", tabs.getTabAt(0).getText().toString());
        assertEquals("IPTU com desconto", tabs.getTabAt(2).getText().toString());

        // The child fragment manager can hold AdFragments whose views are not in the pager; only
        // one whose view's parent is the pager is taken.
        View page = null;
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (f instanceof AdFragment && f.getView() != null && f.getView().getParent() == pager) {
                page = f.getView();
                break;
            }
        }
        // If no page matched, page is still null and this throws.
        page.findViewById(R.id.ad_information).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ad_description).getVisibility());
        assertEquals("Vacine-se nos postos de saúde de segunda a sexta, das 8h às 16h.",
                text(page, R.id.ad_description));
    }

    /** Only ATIVO members, the mayor under "Prefeito", the councillors under "Vereadores". */
    @Test
    public void teamTabGroupsActiveMembersAndARowOpensTheirFeedAndDetails() {
        HomeActivity home = login("maria@exemplo.com", "senha123");
        assertEquals(Arrays.asList("Prefeito", "Ana Lima/PVJ", "Vereadores", "Carlos Mendes/PCJ",
                "Beatriz Rocha/PVJ"), teamRows(home));
        RecyclerView team = (RecyclerView) shown(home).getView();
        // Five items: the two headers plus the three ATIVO members.
        assertEquals("INATIVO members left out", 5, team.getAdapter().getItemCount());
        RecyclerView.ViewHolder recycled = team.findViewHolderForAdapterPosition(1);
        // Rebinding the holder of position 1 with position 3's data checks that binding overwrites
        // the previous title.
        team.getAdapter().onBindViewHolder(recycled, 3);   // the mayor's row, recycled for the first councillor
        assertEquals("Carlos Mendes", text(recycled.itemView, R.id.row_child_title));

        // Row 1 is Ana Lima, the first member under "Prefeito".
        AdmActivitiesFragment feed = openFeed(home, 1);
        RecyclerView list = feed.getView().findViewById(R.id.adm_feed_list);
        List<Post> posts = ((FeedAdapter) list.getAdapter()).getMPostList();
        // Each post's date must be at or after the next one's, so equal dates pass.
        for (int i = 1; i < posts.size(); i++) {
            assertTrue("newest first", posts.get(i - 1).getDate().dateInMillis() >= posts.get(i).getDate().dateInMillis());
        }
        // get() throws if the seeded post is absent; indexOf then finds that post's position in
        // the adapter's list.
        int seeded = posts.indexOf(posts.stream().filter(p -> "Começaram hoje as obras de reforma do Mercado Municipal!"
                .equals(p.getText())).findFirst().get());
        list.scrollToPosition(seeded);
        // scrollToPosition only requests a scroll, so the test waits until the row is actually
        // bound.
        waitUntil("the seeded post's row", () -> list.findViewHolderForAdapterPosition(seeded) != null);
        View row = list.findViewHolderForAdapterPosition(seeded).itemView;
        assertEquals("Começaram hoje as obras de reforma do Mercado Municipal!", text(row, R.id.row_feed_description));
        // The picture's grandparent is the view whose visibility hides or shows the whole picture
        // area.
        assertEquals(View.VISIBLE, ((View) row.findViewById(R.id.row_feed_image).getParent().getParent()).getVisibility());
        assertEquals("a citizen gets no new-post button", View.GONE,
                feed.getView().findViewById(R.id.feed_fab_new_post).getVisibility());

        feed.getView().findViewById(R.id.adm_team_details).performClick();
        View details = waitForFragment(home, AdmTeamDetailsFragment.class).getView();
        assertEquals("Ana Lima", text(details, R.id.row_child_title));
        assertEquals("Prefeito - PVJ", text(details, R.id.row_child_party));
        assertTrue(text(details, R.id.history).startsWith("Professora da rede municipal"));
        assertEquals("Programa Rua Iluminada; transporte escolar gratuito na zona rural.",
                text(details, R.id.approved_projects));
        assertEquals("Reforma do Mercado Municipal; ampliação da creche do bairro Santa Cruz.",
                text(details, R.id.ongoing_projects));

        // Rebuilt by the system after the device turns: the details, then the feed below them
        HomeActivity again = rotateUnderTheBell(home);
        assertEquals("Ana Lima", text(waitForFragment(again, AdmTeamDetailsFragment.class).getView(), R.id.row_child_title));
        // Removing the details fragment exposes the feed, which must have been rebuilt and must
        // load again.
        NavigationFlow.removeCurrentFragment(again);
        RecyclerView restored = waitForFragment(again, AdmActivitiesFragment.class).getView().findViewById(R.id.adm_feed_list);
        waitUntil("the restored feed", () -> restored.getChildCount() > 0);

        // A member with no posts yet, the device turning while the feed loads
        teamRows(again);
        ((RecyclerView) shown(again).getView()).getChildAt(4).performClick();
        waitForFragment(rotate(again), HomeFragment.class);
    }

    /**
     * A post whose only media is not a post picture shows without a picture; a row that showed a
     * post with a comment, bound again to that post, shows no comment.
     */
    @Test
    public void feedRowsShowOnlyTheirOwnPost() {
        // nanoTime keeps the text unique per run, so earlier runs' posts cannot match.
        String texto = "Foto de perfil " + System.nanoTime();
        // Seeds, through the server, a post whose only media has type USUARIO rather than a post
        // picture.
        callServer("POST", SERVER.apiUrl() + "/post/adicionar", "{\"texto\":\"" + texto + "\",\"usuario\":{\"id\":3},"
                + "\"equipe\":{\"id\":1},\"midias\":[{\"url\":\"" + SERVER.s3Url() + "/seed/ana.png\",\"tipo\":\"USUARIO\"}]}");
        HomeActivity home = login("maria@exemplo.com", "senha123");
        RecyclerView list = openFeed(home, 1).getView().findViewById(R.id.adm_feed_list);
        // Child 0 is the newest post, which is the one just created.
        View row = list.getChildAt(0);
        assertEquals(texto, text(row, R.id.row_feed_description));
        assertEquals(View.GONE, ((View) row.findViewById(R.id.row_feed_image).getParent().getParent()).getVisibility());

        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        // Finds the first post that has comments; get() throws if none exists.
        int seeded = adapter.getMPostList().indexOf(adapter.getMPostList().stream()
                .filter(p -> p.getComments() != null && !p.getComments().isEmpty()).findFirst().get());
        list.scrollToPosition(seeded);
        waitUntil("the commented post's row", () -> list.findViewHolderForAdapterPosition(seeded) != null);
        FeedViewHolder recycled = (FeedViewHolder) list.findViewHolderForAdapterPosition(seeded);
        assertEquals(View.VISIBLE, recycled.comment1.getVisibility());
        // Position 0 holds the new post, which has no comments, so this rebind must hide the
        // comments that were shown before.
        adapter.onBindViewHolder(recycled, 0);
        assertEquals(View.GONE, recycled.btnCommentsContainer.getVisibility());
    }
}
