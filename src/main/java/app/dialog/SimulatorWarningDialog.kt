/*
 * Shows a list of warning messages in a dialog that cannot be cancelled, and ends the process when
 * the tv_agree view is tapped. The window is transparent, spans the full width and is sized to 40%
 * of the screen height.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.cl.sdk.R

class SimulatorWarningDialog(
    context: Context,
    private val messages: List<String>
) : Dialog(context) {
    private var tip: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflate: LayoutInflater = layoutInflater
        val view: View = inflate.inflate(R.layout.cl_tip_layout, null)
        setContentView(view)

        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            // For example, a screen 2400 px tall gives a window 960 px high.
            val height = (context.resources.displayMetrics.heightPixels * 0.4).toInt()
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, height)
        }

        // Back presses and outside taps cannot close the dialog, so tapping the tv_agree view is
        // the only way out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        tip = view.findViewById(R.id.tv_str)
        // Each message goes on its own line.
        tip?.text = messages.joinToString(separator = "\n")


        view.findViewById<TextView>(R.id.tv_agree)?.setOnClickListener {
            exitOnClick(it) // 实现退出逻辑
        }
    }

    private fun exitOnClick(view: View?) {
        // System.exit terminates the whole process, so the user cannot continue past this dialog.
        System.exit(0)
        dismiss()
    }
}
