package ch.admin.swisstopo.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

/**
 * Year selector of the time-travel map: a slider over the years start..end with the selected year
 * shown beside it. The time index is the selected year's offset from the start year. A play
 * button, once set, steps through the years until the end year or until it is pressed again.
 */
class ZeitreiseTimeSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val yearLabel = TextView(context)
    private val seekBar = SeekBar(context)
    private var startYear = 0
    private var endYear = 0
    private var playButton: ImageView? = null
    private var playing = false
    private var listener: ((Int) -> Unit)? = null

    /** Offset of the selected year from the start year. */
    var timeIndex: Int = 0
        private set

    private val playStep = object : Runnable {
        override fun run() {
            if (!playing) return
            if (timeIndex >= endYear - startYear) {
                setPlaying(false)
                return
            }
            seekBar.progress = timeIndex + 1
            postDelayed(this, PLAY_STEP_MS)
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // A light backing keeps the year readable on any map below it.
        setBackgroundColor(0xE6FFFFFF.toInt())
        yearLabel.setTextColor(Color.BLACK)
        addView(yearLabel, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                select(progress)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                setPlaying(false)
            }

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    fun setPlayButton(button: ImageView) {
        playButton = button
        button.setOnClickListener { setPlaying(!playing) }
    }

    fun setOnTimeIndexChangeListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    /** Sets the year range and selects [selectedYear] (clamped to the range). */
    fun setRange(start: Int, end: Int, selectedYear: Int) {
        setPlaying(false)
        startYear = start
        endYear = maxOf(start, end)
        seekBar.max = endYear - startYear
        val index = selectedYear.coerceIn(startYear, endYear) - startYear
        if (seekBar.progress == index) select(index) else seekBar.progress = index
    }

    private fun select(index: Int) {
        val changed = index != timeIndex
        timeIndex = index
        yearLabel.text = (startYear + index).toString()
        if (changed) listener?.invoke(index)
    }

    private fun setPlaying(play: Boolean) {
        if (playing == play) return
        playing = play
        playButton?.isSelected = play
        removeCallbacks(playStep)
        if (play) {
            if (timeIndex >= endYear - startYear) seekBar.progress = 0
            postDelayed(playStep, PLAY_STEP_MS)
        }
    }

    override fun onDetachedFromWindow() {
        setPlaying(false)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val PLAY_STEP_MS = 700L
    }
}
