/*
 * Shows a bottom sheet where the user picks a school category, a grade and, for SMA only, a major,
 * then reports the choice to a host through OnClickListener. Each tap stores that button's text or
 * number in a private field, gives the button the filled background and gives the rest of its
 * group the bordered one. A category tap goes through setClass, which relabels the reused grade
 * buttons, shows or hides the grade and major controls, and sets hasMajor. Grades are read back
 * from those relabelled texts, so a category must be chosen before a grade tap gives a useful
 * value.
 */
package mam.reader.ilibrary.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.utils.reclaimMemory
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import mam.reader.ilibrary.databinding.DialogBottomProfileCompletedBinding
import mam.reader.ismspohuwato.R

class BottomSheetProfileCompleted : BottomSheetDialogFragment() {
    /**
     * Must be assigned by the host before Yes or Cancel is tapped, because both handlers call it
     * directly and a lateinit property that was never set throws on access.
     */
    lateinit var listener: OnClickListener
    /**
     * Holds the text of the last tapped major button. It stays empty until one is tapped.
     */
    private var major = ""
    /**
     * Holds the exact text of the tapped category button. setClass compares this text with "SD",
     * "SMP", "SMA" and "SMK", so a button label that differs in any character falls through to the
     * upper-grade branch.
     */
    private var schoolCategory = ""
    /**
     * Holds the absolute grade number, not the button's position. 0 means no grade has been picked
     * since the last category change.
     */
    private var gradeLevel = 0
    /**
     * Only the SMA branch of setClass sets this to true. The SD, SMP and SMK branches set it to
     * false, and it is sent to onYes unchanged.
     */
    private var hasMajor = false
    /**
     * The delegate inflates the layout itself, so onCreateView ignores its inflater and container
     * and only returns the root.
     */
    private val binding by viewBinding<DialogBottomProfileCompletedBinding>(CreateMethod.INFLATE)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The four category handlers differ only in which button is filled. setClass runs before
        // the highlight is set, and setClass only resets the grade highlights, so the category
        // highlight is not overwritten. Adding a category button means updating all four handlers.
        binding.btnFirstSchoolCategory.setOnClickListener {
            schoolCategory = binding.btnFirstSchoolCategory.text.toString()
            setClass(schoolCategory)
            binding.btnFirstSchoolCategory.setBackgroundResource(R.drawable.button_primary_round)
            binding.btnSecondSchoolCategory.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnThirdSchoolCategory.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnFourthSchoolCategory.setBackgroundResource(R.drawable.button_primary_round_with_border)
        }
        binding.btnSecondSchoolCategory.setOnClickListener {
            schoolCategory = binding.btnSecondSchoolCategory.text.toString()
            setClass(schoolCategory)
            binding.btnFirstSchoolCategory.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnSecondSchoolCategory.setBackgroundResource(R.drawable.button_primary_round)
            binding.btnThirdSchoolCategory.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnFourthSchoolCategory.setBackgroundResource(R.drawable.button_primary_round_with_border)
        }
        binding.btnThirdSchoolCategory.setOnClickListener {
            schoolCategory = binding.btnThirdSchoolCategory.text.toString()
            setClass(schoolCategory)
            binding.btnFirstSchoolCategory.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnSecondSchoolCategory.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnThirdSchoolCategory.setBackgroundResource(R.drawable.button_primary_round)
            binding.btnFourthSchoolCategory.setBackgroundResource(R.drawable.button_primary_round_with_border)
        }
        binding.btnFourthSchoolCategory.setOnClickListener {
            schoolCategory = binding.btnFourthSchoolCategory.text.toString()
            setClass(schoolCategory)
            binding.btnFirstSchoolCategory.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnSecondSchoolCategory.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnThirdSchoolCategory.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnFourthSchoolCategory.setBackgroundResource(R.drawable.button_primary_round)
        }

        // The grade is rebuilt by keeping only the digit characters of the label. After SMP, this
        // button reads label_grade_class formatted with 7, so gradeLevel becomes 7. Any other
        // digits in the string resource would be joined into the number.
        binding.btnFirstGradeLevel.setOnClickListener {
            val text =
                binding.btnFirstGradeLevel.text.toString().filter { it.isDigit() }.toString()
            gradeLevel = Integer.parseInt(text)
            binding.btnFirstGradeLevel.setBackgroundResource(R.drawable.button_primary_round)
            binding.btnSecondGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnThirdGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnFourthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnFifthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnSixthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
        }

        // For SD this yields 2, for SMP 8, and for the upper branch 11, because setClass formats
        // those numbers into this label.
        binding.btnSecondGradeLevel.setOnClickListener {
            val text =
                binding.btnSecondGradeLevel.text.toString().filter { it.isDigit() }.toString()
            gradeLevel = Integer.parseInt(text)
            binding.btnFirstGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnSecondGradeLevel.setBackgroundResource(R.drawable.button_primary_round)
            binding.btnThirdGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnFourthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnFifthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnSixthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
        }

        binding.btnThirdGradeLevel.setOnClickListener {
            val text =
                binding.btnThirdGradeLevel.text.toString().filter { it.isDigit() }.toString()
            gradeLevel = Integer.parseInt(text)
            binding.btnFirstGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnSecondGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnThirdGradeLevel.setBackgroundResource(R.drawable.button_primary_round)
            binding.btnFourthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnFifthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnSixthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
        }

        // Buttons four to six only carry grades 4 to 6 under SD. The other categories set them to
        // GONE, so they cannot be tapped there.
        binding.btnFourthGradeLevel.setOnClickListener {
            val text =
                binding.btnFourthGradeLevel.text.toString().filter { it.isDigit() }.toString()
            gradeLevel = Integer.parseInt(text)
            binding.btnFirstGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnSecondGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnThirdGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnFourthGradeLevel.setBackgroundResource(R.drawable.button_primary_round)
            binding.btnFifthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnSixthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
        }

        binding.btnFifthGradeLevel.setOnClickListener {
            val text =
                binding.btnFifthGradeLevel.text.toString().filter { it.isDigit() }.toString()
            gradeLevel = Integer.parseInt(text)
            binding.btnFirstGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnSecondGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnThirdGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnFourthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnFifthGradeLevel.setBackgroundResource(R.drawable.button_primary_round)
            binding.btnSixthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
        }

        binding.btnSixthGradeLevel.setOnClickListener {
            val text =
                binding.btnSixthGradeLevel.text.toString().filter { it.isDigit() }.toString()
            gradeLevel = Integer.parseInt(text)
            binding.btnFirstGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnSecondGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnThirdGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnFourthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnFifthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnSixthGradeLevel.setBackgroundResource(R.drawable.button_primary_round)
        }

        // These buttons live inside llMajorList, which only the SMA branch of setClass makes
        // visible. A major picked under SMA is still sent after a switch to another category,
        // alongside hasMajor false.
        binding.btnFirstMajor.setOnClickListener {
            major = binding.btnFirstMajor.text.toString()
            binding.btnFirstMajor.setBackgroundResource(R.drawable.button_primary_round)
            binding.btnSecondMajor.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnThirdMajor.setBackgroundResource(R.drawable.button_primary_round_with_border)
        }
        binding.btnSecondMajor.setOnClickListener {
            major = binding.btnSecondMajor.text.toString()
            binding.btnFirstMajor.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnSecondMajor.setBackgroundResource(R.drawable.button_primary_round)
            binding.btnThirdMajor.setBackgroundResource(R.drawable.button_primary_round_with_border)
        }
        binding.btnThirdMajor.setOnClickListener {
            major = binding.btnThirdMajor.text.toString()
            binding.btnFirstMajor.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnSecondMajor.setBackgroundResource(R.drawable.button_primary_round_with_border)
            binding.btnThirdMajor.setBackgroundResource(R.drawable.button_primary_round)
        }

        // The values are passed as they stand, with no completeness check here. An unfinished
        // choice therefore reaches onYes as an empty category or major, or as gradeLevel 0.
        binding.btnYes.setOnClickListener {
            listener.onYes(schoolCategory, gradeLevel, major, hasMajor)
        }

        // Only notifies the host. Nothing in this class dismisses the sheet.
        binding.btnCancel.setOnClickListener {
            listener.onCancel()
        }
    }

    /**
     * Relabels the three to six grade buttons and shows or hides the major section for the chosen
     * category. It resets gradeLevel and the grade highlights, but not major. A grade must therefore
     * be picked again after a switch to another category.
     */
    private fun setClass(schoolCategory: String) {
        gradeLevel = 0
        // Clearing every grade highlight matches the reset of gradeLevel, so no button looks
        // selected while the stored grade is 0.
        binding.btnFirstGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
        binding.btnSecondGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
        binding.btnThirdGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
        binding.btnFourthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
        binding.btnFifthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
        binding.btnSixthGradeLevel.setBackgroundResource(R.drawable.button_primary_round_with_border)
        // SD is the only branch that makes buttons four to six visible again, undoing the GONE set
        // by an earlier SMP or upper-branch choice.
        if (schoolCategory == "SD") {
            binding.btnFourthGradeLevel.visibility = View.VISIBLE
            binding.btnFifthGradeLevel.visibility = View.VISIBLE
            binding.btnSixthGradeLevel.visibility = View.VISIBLE
            binding.tvChooseMajor.visibility = View.GONE
            binding.llMajorList.visibility = View.GONE

            // The labels are rewritten on every call because the same six buttons serve every
            // category, and the grade handlers take their number from this text.
            binding.btnFirstGradeLevel.text = resources.getString(R.string.label_grade_class, 1)
            binding.btnSecondGradeLevel.text = resources.getString(R.string.label_grade_class, 2)
            binding.btnThirdGradeLevel.text = resources.getString(R.string.label_grade_class, 3)
            binding.btnFourthGradeLevel.text = resources.getString(R.string.label_grade_class, 4)
            binding.btnFifthGradeLevel.text = resources.getString(R.string.label_grade_class, 5)
            binding.btnSixthGradeLevel.text = resources.getString(R.string.label_grade_class, 6)

            hasMajor = false
        } else if (schoolCategory == "SMP") {
            // SMP reuses only the first three buttons, labelled 7 to 9. Switching from SD to SMP
            // therefore turns a possible grade of 5 into no grade, since gradeLevel was just reset
            // to 0.
            binding.tvChooseMajor.visibility = View.GONE
            binding.llMajorList.visibility = View.GONE
            binding.btnFourthGradeLevel.visibility = View.GONE
            binding.btnFifthGradeLevel.visibility = View.GONE
            binding.btnSixthGradeLevel.visibility = View.GONE

            binding.btnFirstGradeLevel.text = resources.getString(R.string.label_grade_class, 7)
            binding.btnSecondGradeLevel.text = resources.getString(R.string.label_grade_class, 8)
            binding.btnThirdGradeLevel.text = resources.getString(R.string.label_grade_class, 9)

            hasMajor = false
        } else {
            // If the category matches neither SMA nor SMK, neither inner branch runs. The major
            // section's visibility and hasMajor then keep whatever the previous category set,
            // while the grades still become 10 to 12.
            if (schoolCategory == "SMA") {
                binding.tvChooseMajor.visibility = View.VISIBLE
                binding.llMajorList.visibility = View.VISIBLE

                hasMajor = true
            } else if (schoolCategory == "SMK") {
                // SMK hides the major list just as SD and SMP do, so only SMA offers a major
                // choice.
                binding.tvChooseMajor.visibility = View.GONE
                binding.llMajorList.visibility = View.GONE

                hasMajor = false
            }

            // Any other category is treated as upper secondary: grades 10 to 12
            binding.btnFourthGradeLevel.visibility = View.GONE
            binding.btnFifthGradeLevel.visibility = View.GONE
            binding.btnSixthGradeLevel.visibility = View.GONE

            // Buttons four to six were hidden just above, so only these three labels are reachable
            // in this branch.
            binding.btnFirstGradeLevel.text = resources.getString(R.string.label_grade_class, 10)
            binding.btnSecondGradeLevel.text = resources.getString(R.string.label_grade_class, 11)
            binding.btnThirdGradeLevel.text = resources.getString(R.string.label_grade_class, 12)
        }
    }

    override fun onDestroy() {
        // Runs before the superclass teardown.
        reclaimMemory()
        super.onDestroy()
    }

    /**
     * The host implements this and assigns it to listener. onYes receives the category text, the
     * absolute grade, the major text and the hasMajor flag.
     */
    interface OnClickListener {
        fun onYes(schoolCategory: String, gradeLevel: Int, major: String, hasMajor: Boolean)
        fun onCancel()
    }
}
