#version 150
uniform sampler2D depthBuffer, normalBuffer, noiseBuffer; // linear depth, encoded normals, 4x4 rotations
uniform mat4 uInverseProjection;
uniform vec2 frustumCorner, minMaxSsaoWidth, uScreenDimension, nearFar;
uniform float inverseAspectRatio, scale, strength;
in vec2 texCoords;
out vec4 fragColor;

const int SAMPLES = 12;

vec3 viewRay(vec2 uv) {
	vec4 p = uInverseProjection * vec4(uv * 2.0 - 1.0, 1.0, 1.0);
	return p.xyz / -p.z;
}

void main() {
	float z = texture(depthBuffer, texCoords).r;
	if (z >= nearFar.y * 0.999) {
		fragColor = vec4(1.0);
		return;
	}
	vec3 pos = viewRay(texCoords) * z;
	vec2 f = texture(normalBuffer, texCoords).rg * 4.0 - 2.0;
	float q = dot(f, f);
	vec3 n = vec3(f * sqrt(1.0 - q / 4.0), 1.0 - q / 2.0);
	vec2 r = texture(noiseBuffer, texCoords * uScreenDimension / 4.0).rg * 2.0 - 1.0;
	mat2 rot = mat2(r.x, r.y, -r.y, r.x);
	// Screen radius of a sphere of radius `scale`, as a fraction of the smaller screen side
	float radius = clamp(scale / (z * frustumCorner.y * 2.0), minMaxSsaoWidth.x, minMaxSsaoWidth.y);
	float occlusion = 0.0;
	for (int i = 0; i < SAMPLES; i++) {
		float a = float(i) * 2.39996, k = (float(i) + 0.5) / float(SAMPLES);
		vec2 uv = texCoords + rot * vec2(cos(a), sin(a)) * k * radius * vec2(inverseAspectRatio, 1.0);
		vec3 v = viewRay(uv) * texture(depthBuffer, uv).r - pos;
		float d = length(v);
		occlusion += max(dot(n, v) / d - 0.1, 0.0) / (1.0 + d * d / (scale * scale));
	}
	fragColor = vec4(pow(max(1.0 - occlusion / float(SAMPLES), 0.0), strength / 8.0));
}
