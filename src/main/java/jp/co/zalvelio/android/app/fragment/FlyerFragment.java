/*
 * Hosts the flyer tab as a container of child fragments, with the flyer list at the bottom and
 * detail screens stacked above it through addFragmentToStack. exMove stores a target tag and
 * arguments, either from outside or from this fragment's own arguments on first creation.
 * onCreateView consumes them once: it creates the list or unwinds back to it, and for the
 * child_top tag it hands the first argument to the list as a flyer ID. goBack and
 * firstModeBackFragment pop the child back stack, and onReload forwards to the list.
 */
package jp.co.zalvelio.android.app.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.zalvelio.android.app.MainActivity;
import jp.co.zalvelio.android.app.R;

public class FlyerFragment extends BaseFragment implements MainActivity.MyTabs {
    private static final String TAG_FLYER_LIST = "flyer_list";
    private static final String STATE_ARGUMENT_READ = "argument_read";
    /**
     * Pending child tag and arguments set by exMove and cleared by onCreateView after use; null
     * means nothing to apply, and neither is saved in the instance state.
     */
    String mTag;
    String[] mArgs;
    private boolean mIsArgumentRead = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flyer, null);

        if (savedInstanceState != null) {
            mIsArgumentRead = savedInstanceState.getBoolean(STATE_ARGUMENT_READ, mIsArgumentRead);
        }
        Bundle args = getArguments();
        // Fragment arguments are applied only once, also across instance re-creation. Later view
        // re-creations rely on exMove data alone.
        if (args != null && !mIsArgumentRead) {

            exMove(args.getString("child_tag"), args.getStringArray("child_args"), null);
            mIsArgumentRead = true;
        }

        //フライヤーリストが既に存在するかを判定
        FlyerListFragment flyerListFragment = getListFragment();
        // The list is added without a back stack entry, so back stack pops never remove it.
        if (flyerListFragment == null) {
            //flyer_list のFragmentは存在しないので、新規追加
            flyerListFragment = new FlyerListFragment();

            // Tags other than child_top are dropped here without effect, as in the other branch.
            if (!TextUtils.isEmpty(mTag)) {
                //引数がある場合、child_top ラベルを確認
                if (mTag.equals("child_top")) {
                    //第一引数にフライヤーの特定IDが渡された場合、リスト画面にIDを渡しておく
                    if (mArgs != null && mArgs.length > 0) {
                        flyerListFragment.setDirectFlyerId(mArgs[0]);
                    }
                }
                //引数用に渡されたデータをクリア
                mTag = null;
                mArgs = null;
            }
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_flyer_body, flyerListFragment, TAG_FLYER_LIST)
                    .commit();
        } else {
            //フライヤーリストが存在する場合、引数を１つ以上設定するならば移動する
            if (!TextUtils.isEmpty(mTag)) {
                FragmentManager fm = getChildFragmentManager();
                //最初のバックスタックまで戻す
                if (fm.getBackStackEntryCount() > 0) {
                    // Popping up to and including the first entry removes every screen stacked
                    // above the list, since addFragmentToStack is the only place in this class
                    // that adds entries.
                    fm.popBackStack(fm.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                //child_top ラベルの場合、フライヤーIDを設定する
                if (mTag.equals("child_top")) {
                    //第一引数にフライヤーの特定IDが渡された場合、リスト画面にIDを渡しておく
                    if (mArgs != null && mArgs.length > 0) {
                        flyerListFragment.setDirectFlyerId(mArgs[0]);
                    }
                }
                // Runs the queued pop now, so the list is back on top before the view is returned.
                fm.executePendingTransactions();
                //引数用に渡されたデータをクリア
                mArgs = null;
                mTag = null;
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ARGUMENT_READ, mIsArgumentRead);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onReload() {
        FlyerListFragment listFragment = getListFragment();
        if (listFragment != null) {
            listFragment.onReload();
        }
    }

    /**
     * 子画面用のタグと引数を保存する
     *
     * @param childTag   子画面のタグ
     * @param childArgs  子画面の引数
     * @param childExtra 追加データ（未使用）
     */
    @Override
    public void exMove(String childTag, String[] childArgs, Parcelable childExtra) {
        //フラグメント用のタグと引数のデータを保存しておく
        mTag = childTag;
        mArgs = childArgs;
    }

    /**
     * このFragment内で持つリスト画面情報Fragmentを取得する
     *
     * @return 対象のFragment(１個しかないはず）
     */
    private FlyerListFragment getListFragment() {
        FragmentManager fm = getChildFragmentManager();
        // The cast relies on only a FlyerListFragment being added under this tag, which
        // onCreateView ensures.
        return (FlyerListFragment) fm.findFragmentByTag(TAG_FLYER_LIST);
    }

    /**
     * 外からFragmentを追加する際に利用する処理
     *
     * @param addFragment 追加するFragment
     */
    void addFragmentToStack(Fragment addFragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_flyer_body, addFragment);
        // One unnamed entry is added per screen, so goBack can remove the screens one at a time.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * バック処理
     *
     * @return true:処理できた、false:処理できない（→MainActivity用の処理へ）
     */
    @Override
    public boolean goBack() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // popBackStack only queues the pop; returning true tells the caller the back press was
            // handled even though the pop completes later.
            fm.popBackStack();
            return true;
        }
        return false;
    }

    void firstModeBackFragment() {
        FragmentManager fm = getChildFragmentManager();
        //バックスタックを１つ戻して
        fm.popBackStack();
        //ルートとなるFragmentのみの情報を残しておく
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry backStack = fm.getBackStackEntryAt(0);
            //最初のバックスタックまで戻す
            fm.popBackStack(backStack.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Executes the queued pops before MainActivity handles the back press, so the activity
        // sees the child stack already unwound; the cast throws ClassCastException if the host is
        // not a MainActivity.
        fm.executePendingTransactions();

        //MainActivity側の処理も呼び出す
        ((MainActivity) getActivity()).handleOnBackPressed();
    }

}
