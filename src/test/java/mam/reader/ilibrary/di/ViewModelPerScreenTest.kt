package mam.reader.ilibrary.di

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ilibrary.landing.viewmodel.TryOutViewModel
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory
import org.junit.After
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Each screen gets its own view models from ViewModelFactory: two screens asking for
 * TryOutViewModel (the quiz tab and AchievementAct) get two instances, while one screen asking
 * again gets its own back.
 */
@RunWith(RobolectricTestRunner::class)
class ViewModelPerScreenTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun tryOut(owner: ViewModelStoreOwner) = ViewModelProvider(owner, ViewModelFactory.getInstance())[TryOutViewModel::class.java]

    @Test
    fun eachScreenGetsItsOwnViewModel() {
        val quiz = Robolectric.buildActivity(IntroAct::class.java).setup().get()
        val achievement = Robolectric.buildActivity(IntroAct::class.java).setup().get()
        assertNotSame(tryOut(quiz), tryOut(achievement))
        assertSame(tryOut(quiz), tryOut(quiz))
    }
}
