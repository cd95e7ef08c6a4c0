#!/usr/bin/env bash
# Unpacks the androidx aars that Maven copied to target/aar: their classes go to target/classes,
# their resources join the app's in one aapt run. That run makes the apk that Robolectric loads
# and the libraries' R classes (target/gen); the app's own R.java files stay the committed ones.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/gen
mkdir -p $t/aar-x $t/gen $t/classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
  done
  if [ -d "$d/res" ]; then
    # aapt 10 knows neither aapt2's <id name=".."/> shorthand nor the API-31 android:lStar.
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' -e '/name="android:lStar"/d' {} +
    res+=(-S "$d/res")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ "$package" != androidx.lifecycle.runtime ]; then packages+=("$package"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/app.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm $t/gen/com/syrilia/mytakvim/R.java
cat > $t/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.apk
android_custom_package=com.syrilia.mytakvim
EOF
